/*
 * Searches lab and exam entries by keyword and shows the results in two separate sections. On
 * start it loads hot search words and the recent-search history for the type passed in the intent,
 * and renders each word as a tappable chip in a FlowLayout. The search button and every chip go
 * through searchContent, which hides the hot and recent sections and fills whichever result lists
 * came back. The delete button clears the history on the server and reloads it. Tapping a result
 * opens DiseaseDetailsActivity with detailstype 0 for lab and 1 for exam.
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
import com.galmelix.dhealth.data.bean.CheckSearchBean;
import com.galmelix.dhealth.data.bean.DiseaseSearchBean;
import com.galmelix.dhealth.data.bean.RecentSearchBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.VerifyCheckSearchAdapter;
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

public class VerifyCheckSearchActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private ImageView iv_del, iv_del_recent;
    private LinearLayout ll_hot, ll_searchResult;
    private RelativeLayout rl_recent, rl_verfiy, rl_check;
    private EditText edt_searchcontent;
    private TextView tv_searchCone;
    private FlowLayout flout1, flout2;
    private RecyclerView recy_verify, recy_check;
    private VerifyCheckSearchAdapter verifyAdapter, checkAdapter;

    //热门搜索
    private List<String> hotContents = new ArrayList<>();
    // 近期历史
    private List<String> recentContents = new ArrayList<>();
    /**
     * Search category sent with the hot-word, recent-search and delete requests; initListiner
     * replaces this default with the intent's "type" extra.
     */
    private String type = "0";
    /**
     * Lab results shown in recy_verify; onItemClick reads ids and names from this list by adapter
     * position.
     */
    private List<CheckSearchBean.ExamListBean> verifyBeanList = new ArrayList<>();
    /**
     * Exam results shown in recy_check, read by position in the same way.
     */
    private List<CheckSearchBean.ExamListBean> checkBeanList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.vericheck_searchbody_activity;
    }


    @Override
    protected void initView() {
        //设置状态栏
        StatusBarUtils.setTranslucentStatus(this);
        // Dark status-bar icons are requested first; when that call reports failure, a
        // semi-transparent white status-bar color is set instead.
        if (!StatusBarUtils.setStatusBarDarkTheme(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55ffffff);
        }
        initListiner();
    }

    private void initListiner() {
        // Read before any request is made, since initRetrofitData and initRecentHisory both send
        // it.
        type = getIntent().getStringExtra("type");
        ImageView ivBack = this.findViewById(R.id.iv_back);
        ll_hot = this.findViewById(R.id.ll_hot);
        rl_recent = this.findViewById(R.id.rl_recent);
        edt_searchcontent = this.findViewById(R.id.edt_searchcontent);
        tv_searchCone = this.findViewById(R.id.tv_searchCone);
        TextView tv_search = this.findViewById(R.id.tv_search);
        flout1 = this.findViewById(R.id.flout1);
        flout2 = this.findViewById(R.id.flout2);
        iv_del = this.findViewById(R.id.iv_del);
        iv_del_recent = this.findViewById(R.id.iv_del_recent);

        rl_verfiy = this.findViewById(R.id.rl_verfiy);
        rl_check = this.findViewById(R.id.rl_check);
        recy_verify = this.findViewById(R.id.recy_verify);
        recy_check = this.findViewById(R.id.recy_check);
        tv_search.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_del_recent.setOnClickListener(this);
        initRetrofitData();
        // The hot-word and history callbacks touch only the FlowLayouts. The adapters are needed
        // only when searchContent receives results or a result row is tapped.
        initAdapter();
    }

    /**
     * Both result lists use the same adapter class, and onItemClick tells them apart by instance,
     * so each list keeps its own adapter.
     */
    private void initAdapter() {

        verifyAdapter = new VerifyCheckSearchAdapter();
        verifyAdapter.setOnItemClickListener(this);
        recy_verify.setLayoutManager(new LinearLayoutManager(this));
        recy_verify.setAdapter(verifyAdapter);

        checkAdapter = new VerifyCheckSearchAdapter();
        checkAdapter.setOnItemClickListener(this);
        recy_check.setLayoutManager(new LinearLayoutManager(this));
        recy_check.setAdapter(checkAdapter);
    }


    /**
     * Fetches hot words, appends their names to hotContents, and rebuilds flout2 with one chip per
     * word. The history request starts right after this call without waiting for it to finish.
     */
    private void initRetrofitData() {
        HealthDataManager.getService().listHotSearchWords(type).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<List<DiseaseSearchBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<DiseaseSearchBean>> response) {
                List<DiseaseSearchBean> searchBeanList = response.getData();
                // A null data list adds nothing, so the chip area is left empty.
                for (int i = 0; searchBeanList != null && i < searchBeanList.size(); i++) {
                    DiseaseSearchBean searchBean = searchBeanList.get(i);
                    hotContents.add(searchBean.getName());
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 5, 10, 5);//4个参数按顺序分别是左上右下

                // Existing chips are removed so that flout2 holds only the chips built from
                // hotContents below.
                if (flout2 != null) {
                    flout2.removeAllViews();
                }
                for (int i = 0; i < hotContents.size(); i++) {
                    Drawable drawable = getResources().getDrawable(R.drawable.searchhoticon);
                    // setCompoundDrawables draws using the drawable's own bounds, so the icon is
                    // sized here to 30 by 30 pixels.
                    drawable.setBounds(0, 0, 30, 30);
                    TextView tv = new TextView(VerifyCheckSearchActivity.this);
                    tv.setCompoundDrawables(drawable, null, null, null);
                    tv.setPadding(28, 10, 28, 10);
                    String content = hotContents.get(i);
                    tv.setText(content);
                    // A single line capped at 10 ems keeps a long word from widening its chip.
                    tv.setMaxEms(10);
                    tv.setSingleLine();
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each chip captures its own text, so a tap searches exactly that
                            // word.
                            searchContent(content);
                        }
                    });
                    tv.setBackgroundResource(R.drawable.renctangle_history_gray);
                    tv.setLayoutParams(layoutParams);
                    flout2.addView(tv, layoutParams);
                }
            }
        });

        initRecentHisory();
    }

    /**
     * Rebuilds the history chips from scratch. recentContents is replaced before the request, so a
     * reload after deletion does not repeat old keywords. The request body is a JSON object
     * holding only the type.
     */
    private void initRecentHisory() {
        recentContents = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        String result = new Gson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        HealthDataManager.getService().getRecentSearches(body).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<List<RecentSearchBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<RecentSearchBean>> response) {
                List<RecentSearchBean> searchBeanList = response.getData();
                for (int i = 0; searchBeanList != null && i < searchBeanList.size(); i++) {
                    RecentSearchBean searchBean = searchBeanList.get(i);
                    recentContents.add(searchBean.getKeyword());
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 5, 10, 5);//4个参数按顺序分别是左上右下

                // Old chips are cleared first; a null or empty reply leaves flout1 empty.
                if (flout1 != null) {
                    flout1.removeAllViews();
                }
                for (int i = 0; i < recentContents.size(); i++) {
                    TextView tv = new TextView(VerifyCheckSearchActivity.this);
                    tv.setPadding(28, 10, 28, 10);
                    String content = recentContents.get(i);
                    tv.setText(content);
                    tv.setMaxEms(10);
                    tv.setSingleLine();
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchContent(content);
                        }
                    });
                    tv.setBackgroundResource(R.drawable.renctangle_history_gray);
                    tv.setLayoutParams(layoutParams);
                    flout1.addView(tv, layoutParams);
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
            case R.id.tv_search:
                // The typed text is trimmed, so input made only of spaces reaches searchContent as
                // empty and is rejected there.
                String content = edt_searchcontent.getText().toString().trim();
                searchContent(content);
                break;
            case R.id.iv_del_recent:
                // Deletes the history for the current type while a loading indicator shows, then
                // reloads the history so the chips match the server.
                HealthDataManager.getService().deleteRecentSearch(type).compose(RxLifecycleUtils.bindToLifecycleWithLoading(this)).subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.show("删除成功");
                        initRecentHisory();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs a keyword search across lab and exam entries; empty input shows a prompt toast and
     * sends nothing. The term is written back into the input so that a chip tap also shows what
     * was searched.
     */
    private void searchContent(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入要搜索的内容");
            return;
        }

        edt_searchcontent.setText(content);
        HealthDataManager.getService().searchLabExams(content).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<CheckSearchBean>>() {
            @Override
            public void onSuccess(BasicResponse<CheckSearchBean> response) {
                // A null data field changes nothing on screen.
                if (response.getData() != null) {
                    CheckSearchBean checkSearchBean = response.getData();
                    ll_hot.setVisibility(View.GONE);
                    rl_recent.setVisibility(View.GONE);
                    // Exam and lab results are shown independently. Each section is hidden when
                    // its list is null or empty.
                    boolean hasExam = checkSearchBean.getExamList() != null && checkSearchBean.getExamList().size() > 0;
                    boolean hasLab = checkSearchBean.getLabList() != null && checkSearchBean.getLabList().size() > 0;
                    if (hasExam) {
                        // Exam results fill the check section and lab results fill the verify
                        // section. Each section's backing list and adapter data are replaced
                        // together, so positions in onItemClick stay aligned with the rows shown.
                        checkBeanList = checkSearchBean.getExamList();
                        checkAdapter.setNewData(checkBeanList);
                        rl_check.setVisibility(View.VISIBLE);
                    } else {
                        rl_check.setVisibility(View.GONE);
                    }
                    if (hasLab) {
                        verifyBeanList = checkSearchBean.getLabList();
                        verifyAdapter.setNewData(verifyBeanList);
                        rl_verfiy.setVisibility(View.VISIBLE);
                    } else {
                        rl_verfiy.setVisibility(View.GONE);
                    }
                    if (hasExam || hasLab) {
                        tv_searchCone.setVisibility(View.VISIBLE);
                        // The heading puts the term inside the brackets; for example, the term abc
                        // gives 搜索（abc).
                        tv_searchCone.setText("搜索（" + content + ")");
                    } else {
                        // Nothing found: the entry view is restored and the heading is hidden.
                        ll_hot.setVisibility(View.VISIBLE);
                        rl_recent.setVisibility(View.VISIBLE);
                        tv_searchCone.setVisibility(View.GONE);
                        ToastUtils.show("没有搜索到相关信息");
                    }

                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // detailstype follows VerifyActivity's convention: 0 for a lab result and 1 for an exam
        // result. The list read is the one last given to the tapped adapter.
        Intent it = new Intent(this, DiseaseDetailsActivity.class);
        if (adapter.equals(verifyAdapter)) {
            it.putExtra("detailsid", verifyBeanList.get(position).getId());
            it.putExtra("detailstitle", verifyBeanList.get(position).getName());
            it.putExtra("detailstype", 0);
        } else {
            it.putExtra("detailsid", checkBeanList.get(position).getId());
            it.putExtra("detailstitle", checkBeanList.get(position).getName());
            it.putExtra("detailstype", 1);
        }

        startActivity(it);
    }
}
