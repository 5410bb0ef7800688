/*
 * Shows paged search results for one encyclopedia category, chosen by the "type" extra and titled
 * with the "keyword" extra. initView picks one of four adapters and a subtitle by type, registers
 * load-more listeners and asks for page 1. initRetrofit posts a JSON query to the matching
 * service, and its observer either replaces the list (page 1) or appends to it (later pages). The
 * mPage field is shared by the load-more listeners, the success handlers and loadMoreFailed, which
 * steps it back so a failed page is requested again. onItemClick reads the same type to open the
 * matching detail screen from the per-type list.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncoomonDiseaseBean;
import com.galmelix.dhealth.data.bean.EncoomonLabDiseaseBean;
import com.galmelix.dhealth.data.bean.Encoomone3DBean;
import com.galmelix.dhealth.data.bean.EncoomoneExamBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Encyc3DAdapter;
import com.galmelix.dhealth.mvp.view.adapter.EncycExamAdapter;
import com.galmelix.dhealth.mvp.view.adapter.EncycLabAdapter;
import com.galmelix.dhealth.mvp.view.adapter.EncyclDieaseAdapter;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * @Desc 百科搜索 列表
 */
public class EncyclopeSearchListActivity extends BaseMvpActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Category code from the launching Intent: "3", "4", "5" and "6" select disease, 3D, exam and
     * lab results; any other value leaves the list without an adapter and sends no request.
     */
    private String type;
    private String keyword;
    /**
     * Rows asked for per request, sent as the string "20".
     */
    private int pageSize = 20;
    /**
     * Page last requested; starts at 1, is raised by each load-more callback and is lowered again
     * by loadMoreFailed after a failed later page.
     */
    private int mPage = 1;
    private RecyclerView recy_searchlist;
    private EncyclDieaseAdapter encyclDieaseAdapter;
    private EncycLabAdapter encycLabAdapter;
    private EncycExamAdapter encycExamAdapter;
    private Encyc3DAdapter encyc3DAdapter;
    /**
     * Per-type row lists that onItemClick indexes by adapter position; each is replaced by the
     * page-1 response of its type.
     */
    private List<EncoomonDiseaseBean.ListDiseaseBean> listDiseaseBeans = new ArrayList<>();
    private List<EncoomonLabDiseaseBean.ListLabBean> listLabBeans = new ArrayList<>();
    private List<EncoomoneExamBean.ListExamBean> listExamBeans = new ArrayList<>();
    private List<Encoomone3DBean.List3DbdBean> list3DbdBeans = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_earch_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTransparent(this);
        if (!StatusBarUtils.setLightStatusBar(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 1442840575);
        }

        // type must not be null, because a switch on a null String throws NullPointerException,
        // both here and in initRetrofit and onItemClick.
        type = getIntent().getStringExtra("type");
        keyword = getIntent().getStringExtra("keyword");

        TextView tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Toolbar toolaber = (Toolbar) findViewById(R.id.toolbar);
        toolaber.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recy_searchlist = (RecyclerView) findViewById(R.id.recy_searchlist);
        recy_searchlist.setLayoutManager(new LinearLayoutManager(this));
        encyclDieaseAdapter = new EncyclDieaseAdapter();
        encycLabAdapter = new EncycLabAdapter();
        encycExamAdapter = new EncycExamAdapter();
        encyc3DAdapter = new Encyc3DAdapter();
        // All four adapters report taps to this activity; onItemClick chooses its action by type,
        // not by which adapter fired.
        encyclDieaseAdapter.setOnItemClickListener(this);
        encycLabAdapter.setOnItemClickListener(this);
        encycExamAdapter.setOnItemClickListener(this);
        encyc3DAdapter.setOnItemClickListener(this);
        tv_title.setText(keyword);

        // Only the adapter for this type is attached to the RecyclerView, so only its load-more
        // listener can fire, though all four are registered below.
        switch (type) {
            case "3":
                recy_searchlist.setAdapter(encyclDieaseAdapter);
                tv_subtitle.setText("疾病百科");
                break;
            case "4":
                recy_searchlist.setAdapter(encyc3DAdapter);
                tv_subtitle.setText("3D人体构造");
                break;
            case "5":
                tv_subtitle.setText("检查百科");
                recy_searchlist.setAdapter(encycExamAdapter);
                break;
            case "6":
                tv_subtitle.setText("检验百科");
                recy_searchlist.setAdapter(encycLabAdapter);
                break;
        }
        // 设置加载更多
        encyclDieaseAdapter.setOnLoadMoreListener(() -> {
            mPage++;
            initRetrofit(mPage);
        }, recy_searchlist);

        encyc3DAdapter.setOnLoadMoreListener(() -> {
            mPage++;
            initRetrofit(mPage);
        }, recy_searchlist);

        encycExamAdapter.setOnLoadMoreListener(() -> {
            mPage++;
            initRetrofit(mPage);
        }, recy_searchlist);

        encycLabAdapter.setOnLoadMoreListener(() -> {
            mPage++;
            initRetrofit(mPage);
        }, recy_searchlist);

        // First request runs with mPage at 1, which the success handlers treat as a full replace
        // rather than an append.
        initRetrofit(mPage);

    }

    /**
     * Builds the JSON search body and dispatches on type to one of four service calls; replies are
     * handled on the subscriber, with threading set by RxLifecycleUtils.applySchedulers.
     */
    private void initRetrofit(int page) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", type);
        // Paging values are sent as strings while appVersion is sent as a number, so a page-2
        // request carries "pageNo":"2" and "pageSize":"20".
        hashMap.put("pageNo", page + "");
        hashMap.put("pageSize", pageSize + "");
        hashMap.put("keyword", keyword);
        hashMap.put("plat", "android");
        int versionCode = 406;
        hashMap.put("appVersion", versionCode);

        Gson gson = new Gson();
        String s = gson.toJson(hashMap);

        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), s);
        switch (type) {
            case "3":
                HealthDataManager.getService().searchDiseases(requestBody)
                        .compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<EncoomonDiseaseBean>>() {
                            @Override
                            public void onSuccess(BasicResponse<EncoomonDiseaseBean> response) {
                                List<EncoomonDiseaseBean.ListDiseaseBean> itemlist = new ArrayList<>();
                                itemlist = response.getData().getList();
                                // Tests the field mPage, not the page argument; page 1 swaps in
                                // the new list and stores it for onItemClick, while later pages
                                // are appended to the adapter.
                                if (1 == mPage) {
                                    listDiseaseBeans = itemlist;
                                    encyclDieaseAdapter.setNewData(listDiseaseBeans);
                                } else {
                                    encyclDieaseAdapter.addData(itemlist);
                                    // An empty later page tells the adapter the data has ended, so
                                    // it stops asking for more; a non-empty page re-arms load more
                                    // for the next scroll to the end.
                                    if (itemlist.size() > 0) {
                                        encyclDieaseAdapter.loadMoreComplete();
                                    } else {
                                        encyclDieaseAdapter.loadMoreEnd(true);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Passes the page this request was made for, so a failure on page
                                // 1 leaves the counter where it is.
                                loadMoreFailed(page, encyclDieaseAdapter);
                            }
                        });
                break;

            case "4":

                // Same replace-or-append handling as the disease case, applied to the 3D structure
                // results and their adapter.
                HealthDataManager.getService().searchEncyclopedia(requestBody)
                        .compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<Encoomone3DBean>>() {
                            @Override
                            public void onSuccess(BasicResponse<Encoomone3DBean> response) {
                                List<Encoomone3DBean.List3DbdBean> itemlist = new ArrayList<>();
                                itemlist = response.getData().getList();
                                if (1 == mPage) {
                                    list3DbdBeans = itemlist;
                                    encyc3DAdapter.setNewData(list3DbdBeans);
                                } else {
                                    encyc3DAdapter.addData(itemlist);
                                    if (itemlist.size() > 0) {
                                        encyc3DAdapter.loadMoreComplete();
                                    } else {
                                        encyc3DAdapter.loadMoreEnd(true);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loadMoreFailed(page, encyc3DAdapter);
                            }
                        });
                break;

            case "5":

                // Exam results, handled the same way as the disease case.
                HealthDataManager.getService().searchExams(requestBody)
                        .compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<EncoomoneExamBean>>() {
                            @Override
                            public void onSuccess(BasicResponse<EncoomoneExamBean> response) {
                                List<EncoomoneExamBean.ListExamBean> itemlist = new ArrayList<>();
                                itemlist = response.getData().getList();
                                if (1 == mPage) {
                                    listExamBeans = itemlist;
                                    encycExamAdapter.setNewData(listExamBeans);
                                } else {
                                    encycExamAdapter.addData(itemlist);
                                    if (itemlist.size() > 0) {
                                        encycExamAdapter.loadMoreComplete();
                                    } else {
                                        encycExamAdapter.loadMoreEnd(true);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loadMoreFailed(page, encycExamAdapter);
                            }
                        });
                break;
            case "6":

                // Lab results, handled the same way as the disease case.
                HealthDataManager.getService().searchLabDisease(requestBody)
                        .compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse<EncoomonLabDiseaseBean>>() {
                            @Override
                            public void onSuccess(BasicResponse<EncoomonLabDiseaseBean> response) {
                                List<EncoomonLabDiseaseBean.ListLabBean> itemlist = new ArrayList<>();
                                itemlist = response.getData().getList();
                                if (1 == mPage) {
                                    listLabBeans = itemlist;
                                    encycLabAdapter.setNewData(listLabBeans);
                                } else {
                                    encycLabAdapter.addData(itemlist);
                                    if (itemlist.size() > 0) {
                                        encycLabAdapter.loadMoreComplete();
                                    } else {
                                        encycLabAdapter.loadMoreEnd(true);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loadMoreFailed(page, encycLabAdapter);
                            }
                        });
                break;
        }
    }

    /** A later page that failed to load is asked for again at the next reach of the list's end. */
    private void loadMoreFailed(int page, BaseQuickAdapter<?, ?> adapter) {
        // Example: if page 3 fails, mPage drops back to 2 and loadMoreFail lets the user retry;
        // the next load-more raises it to 3 and requests page 3 again.
        if (page > 1) {
            mPage--;
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Disease, exam and lab rows share DiseaseDetailsActivity and differ only in detailstype
        // (-1, 1, 0); a 3D row opens its own screen keyed by atlasCode instead.
        Intent it = new Intent(this, DiseaseDetailsActivity.class);
        switch (type) {
            case "3":
                // position indexes the list stored from page 1 of this type.
                it.putExtra("detailsid", listDiseaseBeans.get(position).getId());
                it.putExtra("detailstitle", listDiseaseBeans.get(position).getName());
                it.putExtra("detailstype", -1);
                startActivity(it);
                break;
            case "4":
                Intent it1 = new Intent(this, HumanStructorDetailsActivity.class);
                it1.putExtra("atlasCode", list3DbdBeans.get(position).getAtlasCode());
                startActivity(it1);
                break;
            case "5":
                it.putExtra("detailsid", listExamBeans.get(position).getId());
                it.putExtra("detailstitle", listExamBeans.get(position).getName());
                it.putExtra("detailstype", 1);
                startActivity(it);
                break;
            case "6":
                it.putExtra("detailsid", listLabBeans.get(position).getId());
                it.putExtra("detailstitle", listLabBeans.get(position).getName());
                it.putExtra("detailstype", 0);
                startActivity(it);
                break;
        }
    }
}
