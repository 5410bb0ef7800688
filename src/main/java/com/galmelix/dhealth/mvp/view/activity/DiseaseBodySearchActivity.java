/*
 * Runs the disease search screen. On start it reads the "type" extra, fetches hot search words and
 * the recent searches for that type, and renders each as a tappable chip: flout2 holds hot words
 * and flout1 holds recent ones. Typing and pressing search, or tapping any chip, goes through
 * searchContent. searchContent posts the keyword to the disease encyclopedia endpoint and switches
 * between the suggestion panels and the result list. Tapping a result opens DiseaseDetailsActivity
 * in encyclopedia mode. The delete button clears the recent searches for the type and then reloads
 * the recent chips.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.galmelix.dhealth.data.bean.DiseaseSearchBean;
import com.galmelix.dhealth.data.bean.RecentSearchBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.DiseaseSearchAdapter;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.utils.view.FlowLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DiseaseBodySearchActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private EditText edt_searchcontent;
    private RecyclerView recy_disease;
    private DiseaseSearchAdapter adapter;
    /**
     * Replaced by each search reply, even an empty one. onItemClick indexes it by position, so it
     * must match what the adapter shows.
     */
    private List<DepartmentDiseaseBean> departmentBeanList = new ArrayList<>();
    private TextView tv_searchCone;
    private LinearLayout ll_hot;
    private ImageView iv_del;
    private RelativeLayout rl_recent;
    private FlowLayout flout1;
    private FlowLayout flout2;
    /**
     * Filled only by the hot-word reply. initRetrofitData runs once per initView, so it holds the
     * names from that one reply.
     */
    private List<String> hotContents = new ArrayList<>();
    /**
     * Reassigned to a new list in each initRecentHisory call, so reloading after a delete does not
     * duplicate chips.
     */
    private List<String> recentContents = new ArrayList<>();
    private ImageView iv_del_recent;
    /**
     * The "0" default is overwritten from the intent in initListiner. If the extra is missing,
     * getStringExtra returns null and type becomes null.
     */
    private String type = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.disease_searchbody_activity;
    }

    @Override
    protected void initView() {
        StatusBarUtils.applyFullScreen(this);
        if (!StatusBarUtils.isDarkModeSupported(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }
        initListiner();
    }

    private void initListiner() {
        // The same type is sent to the hot-word, recent-search and delete calls, so all three
        // panels cover one category. DiseaseBodyActivity passes "0".
        type = getIntent().getStringExtra("type");
        ImageView ivBack = findViewById(R.id.iv_back);
        ll_hot = findViewById(R.id.ll_hot);
        rl_recent = findViewById(R.id.rl_recent);
        edt_searchcontent = findViewById(R.id.edt_searchcontent);
        tv_searchCone = findViewById(R.id.tv_searchCone);
        recy_disease = findViewById(R.id.recy_disease);
        TextView tv_search = findViewById(R.id.tv_search);
        flout1 = findViewById(R.id.flout1);
        flout2 = findViewById(R.id.flout2);
        iv_del = findViewById(R.id.iv_del);
        iv_del_recent = findViewById(R.id.iv_del_recent);
        tv_search.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_del_recent.setOnClickListener(this);
        recy_disease.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiseaseSearchAdapter();
        adapter.setOnItemClickListener(this);
        recy_disease.setAdapter(adapter);


        // Requests start only after every view and the adapter are bound, because the callbacks
        // write into flout1, flout2 and the adapter.
        initRetrofitData();
    }

    private void initRetrofitData() {
        HealthDataManager.getService().listHotSearchWords(type)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<DiseaseSearchBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DiseaseSearchBean>> response) {
                        List<DiseaseSearchBean> data = response.getData();
                        // The null check sits in the loop condition, so a null list adds no words,
                        // but the panel is still cleared and redrawn.
                        for (int i = 0; data != null && i < data.size(); i++) {
                            DiseaseSearchBean diseaseSearchBean = data.get(i);
                            hotContents.add(diseaseSearchBean.getName());
                        }

                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels. One LayoutParams instance is shared by every
                        // hot chip.
                        mLayoutParams.setMargins(10, 5, 10, 5);
                        if (flout2 != null) {
                            // Clearing first keeps a redraw from stacking a second set of chips on
                            // the old ones.
                            flout2.removeAllViews();
                        }
                        for (int i = 0; i < hotContents.size(); i++) {
                            Drawable drawable = getResources().getDrawable(R.drawable.searchhoticon);
                            // setCompoundDrawables draws using the drawable's bounds, so without
                            // these 30x30 bounds the icon would not appear.
                            drawable.setBounds(0, 0, 30, 30);
                            TextView textView = new TextView(DiseaseBodySearchActivity.this);
                            textView.setCompoundDrawables(drawable, null, null, null);
                            textView.setPadding(28, 10, 28, 10);
                            // A new local is made for each pass, so each chip's listener searches
                            // its own word rather than the last one.
                            String content = hotContents.get(i);
                            textView.setText(content);
                            // Together with setSingleLine, this keeps a long word on one line of
                            // at most 10 ems.
                            textView.setMaxEms(10);
                            textView.setSingleLine();
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchContent(content);
                                }
                            });
                            textView.setBackgroundResource(R.drawable.renctangle_history_gray);
                            textView.setLayoutParams(mLayoutParams);
                            flout2.addView(textView, mLayoutParams);
                        }
                    }

                });
        // Called right after subscribing, not from the hot-word callback, so both requests run at
        // the same time and their panels fill independently.
        initRecentHisory();
    }

    private void initRecentHisory() {
        recentContents = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        // Body sent is {"type": type}. The reply carries keywords rather than names.
        map.put("type", type);
        Gson gson = new Gson();
        String json = gson.toJson(map); // 根据所需将map类型的请求参数格式化为json
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        HealthDataManager.getService().getRecentSearches(requestBody)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<RecentSearchBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<RecentSearchBean>> response) {
                        List<RecentSearchBean> data = response.getData();
                        for (int i = 0; data != null && i < data.size(); i++) {
                            RecentSearchBean recentSearchBean = data.get(i);
                            recentContents.add(recentSearchBean.getKeyword());
                        }
                        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mLayoutParams.setMargins(10, 5, 10, 5);
                        if (flout1 != null) {
                            flout1.removeAllViews();
                        }
                        // Recent chips use the same layout and background as the hot chips but
                        // carry no icon.
                        for (int i = 0; i < recentContents.size(); i++) {
                            TextView textView = new TextView(DiseaseBodySearchActivity.this);
                            textView.setPadding(28, 10, 28, 10);
                            String content = recentContents.get(i);
                            textView.setText(content);
                            textView.setMaxEms(10);
                            textView.setSingleLine();
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchContent(content);
                                }
                            });
                            textView.setBackgroundResource(R.drawable.renctangle_history_gray);
                            textView.setLayoutParams(mLayoutParams);

                            flout1.addView(textView, mLayoutParams);
                        }
                    }

                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_del_recent:
                // Shows a loading indicator while the delete request runs. On success it shows a
                // toast and refetches, which rebuilds flout1 from the server's new list.
                HealthDataManager.getService().deleteRecentSearch(type)
                        .compose(RxLifecycleUtils.bindToLifecycleWithLoading(this))
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse response) {
                                ToastUtils.showToast("删除成功");
                                initRecentHisory();
                            }
                        });
                break;
            case R.id.tv_search:
                // Trimmed, so input of only spaces counts as empty in searchContent.
                String content = edt_searchcontent.getText().toString().trim();
                searchContent(content);

                break;
        }
    }

    private void searchContent(String content) {
        // TextUtils.isEmpty is true for null or "", and then no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入要搜索的内容");
            return;
        }
        // Copies the keyword into the box so a chip tap shows which word was searched.
        edt_searchcontent.setText(content);
        HashMap<String, Object> map = new HashMap<>();
        // Same endpoint as the department screen, but keyed by "keyword" instead of "deptId".
        map.put("keyword", content);
        Gson gson = new Gson();
        String json = gson.toJson(map); // 根据所需将map类型的请求参数格式化为json
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        HealthDataManager.getService().listDiseaseEncyclopedia(requestBody)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<DepartmentDiseaseBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DepartmentDiseaseBean>> response) {
                        // A non-empty list shows the results and hides both panels. An empty list
                        // brings the panels back with a "nothing found" toast. Null data brings
                        // them back with no toast.
                        if (response.getData() != null) {
                            departmentBeanList = response.getData();
                            if (departmentBeanList.size() > 0) {
                                ll_hot.setVisibility(View.GONE);
                                rl_recent.setVisibility(View.GONE);
                                recy_disease.setVisibility(View.VISIBLE);
                                tv_searchCone.setVisibility(View.VISIBLE);
                                // For the keyword 感冒, this label reads 搜索（感冒).
                                tv_searchCone.setText("搜索（" + content + ")");
                                adapter.setNewData(departmentBeanList);
                            } else {
                                ll_hot.setVisibility(View.VISIBLE);
                                rl_recent.setVisibility(View.VISIBLE);
                                recy_disease.setVisibility(View.GONE);
                                tv_searchCone.setVisibility(View.GONE);
                                ToastUtils.showToast("没有搜索到相关信息");
                            }
                        } else {
                            ll_hot.setVisibility(View.VISIBLE);
                            rl_recent.setVisibility(View.VISIBLE);
                            recy_disease.setVisibility(View.GONE);
                            tv_searchCone.setVisibility(View.GONE);
                        }
                    }

                });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 跳转到科室的某个具体疾病的详情 H5
        Intent it = new Intent(this, DiseaseDetailsActivity.class);
        // The position indexes departmentBeanList, the list handed to the adapter by the last
        // non-empty search.
        it.putExtra(DiseaseDetailsActivity.DETAILSID, departmentBeanList.get(position).getId());
        it.putExtra(DiseaseDetailsActivity.DETAILSTITLE, departmentBeanList.get(position).getName());
        it.putExtra(DiseaseDetailsActivity.DETAILSTYPE, -1);
        startActivity(it);
    }
}
