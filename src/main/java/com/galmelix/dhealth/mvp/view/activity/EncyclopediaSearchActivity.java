/*
 * Entry screen for encyclopedia search: on start it fetches hot search words and the recent-search
 * history for type "1", showing each word as a tappable chip in its own FlowLayout. Chips and the
 * keyboard's search action all lead to searchContent, which opens the result screen with the query
 * or shows a toast when the query is empty. The clear icon follows the text field's length, and
 * the recent-history delete calls the server before removing its chips.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.galmelix.dhealth.data.bean.DiseaseSearchBean;
import com.galmelix.dhealth.data.bean.RecentSearchBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.galmelix.dhealth.utils.view.FlowLayout;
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
 * @Desc 百科搜索
 */
public class EncyclopediaSearchActivity extends BaseMvpActivity implements View.OnClickListener {

    private List<DepartmentDiseaseBean> departmentBeanList = new ArrayList<>();
    /**
     * Hot-word names filled from the hot-word response, in response order.
     */
    private List<String> hotContents = new ArrayList<>();
    /**
     * Keywords of recent searches; replaced by a new list each time initRecentHisory runs.
     */
    private List<String> recentContents = new ArrayList<>();
    private LinearLayout ll_hot;
    private RelativeLayout rl_recent;
    private EditText edt_searchcontent;
    private TextView tv_searchCone;
    private FlowLayout flout1;
    private FlowLayout flout2;
    private ImageView iv_del;
    private ImageView iv_del_recent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_encyclopedia;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Category code sent with every request on this screen; fixed at "1".
     */
    private String type = "1";

    @Override
    protected void initView() {
        StatusBarUtils.setTransparent(this);
        if (!StatusBarUtils.setLightStatusBar(this, true)) {
            StatusBarUtils.setStatusBarColor(this, 1442840575);
        }
        initListiner();
    }

    private void initListiner() {
        ll_hot = (LinearLayout) findViewById(R.id.ll_hot);
        rl_recent = (RelativeLayout) findViewById(R.id.rl_recent);
        edt_searchcontent = (EditText) findViewById(R.id.edt_searchcontent);
        tv_searchCone = (TextView) findViewById(R.id.tv_searchCone);
        TextView tv_search = (TextView) findViewById(R.id.tv_search);
        flout1 = (FlowLayout) findViewById(R.id.flout1);
        flout2 = (FlowLayout) findViewById(R.id.flout2);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        iv_del_recent = (ImageView) findViewById(R.id.iv_del_recent);

        tv_search.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_del_recent.setOnClickListener(this);

        // 网络获取热搜 搜索历史
        initRetrofitData();
        edt_searchcontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // editor actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftKeyboard(edt_searchcontent);
                    // Trimmed, so a query of only spaces counts as empty in searchContent.
                    String content = edt_searchcontent.getText().toString().trim();
                    searchContent(content);
                    return true;
                }
                return false;
            }
        });

        edt_searchcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows for any non-empty text and turns INVISIBLE, keeping its
                // layout space, when the field is empty.
                if (0 < s.length()) {
                    iv_del.setVisibility(View.VISIBLE);
                } else {
                    iv_del.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initRetrofitData() {

        // bindLifecycle ties the subscription to this activity's lifecycle.
        HealthDataManager.getService().listHotSearchWords(type)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<DiseaseSearchBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<DiseaseSearchBean>> response) {
                        List<DiseaseSearchBean> searchBeanList = response.getData();
                        // A null data list is treated as having no words.
                        for (int i = 0; searchBeanList != null && i < searchBeanList.size(); i++) {
                            DiseaseSearchBean searchBean = searchBeanList.get(i);
                            hotContents.add(searchBean.getName());
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 5, 10, 5);
                        // Old chips are removed before the layout is rebuilt from hotContents.
                        if (null != flout2)
                            flout2.removeAllViews();
                        for (int i = 0; i < hotContents.size(); i++) {
                            Drawable drawable = getResources().getDrawable(R.drawable.searchhoticon);
                            // setCompoundDrawables draws only within the drawable's bounds, so
                            // they are set here to 30 by 30 pixels.
                            drawable.setBounds(0, 0, 30, 30);
                            TextView tv = new TextView(EncyclopediaSearchActivity.this);
                            tv.setCompoundDrawables(drawable, null, null, null);
                            tv.setPadding(28, 10, 28, 10);
                            String content = hotContents.get(i);
                            tv.setText(content);
                            tv.setMaxEms(10);
                            tv.setSingleLine();
                            // Each chip captures its own content, so tapping it searches that
                            // exact word.
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchContent(content);
                                }
                            });
                            tv.setBackgroundResource(R.drawable.renctangle_history_gray);
                            tv.setLayoutParams(layoutParams);
                            flout2.addView(tv, layoutParams);
                        }

                    }
                });

        // Runs straight after the hot-word request is issued, without waiting for its reply.
        initRecentHisory();

    }

    private void initRecentHisory() {
        // A fresh list keeps a repeated call from adding keywords a second time.
        recentContents = new ArrayList<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", type);
        Gson gson = new Gson();
        // The body serializes to {"type":"1"}.
        String s = gson.toJson(hashMap);

        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json"), s);

        HealthDataManager.getService().getRecentSearches(requestBody)
                .compose(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<RecentSearchBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<RecentSearchBean>> response) {
                        List<RecentSearchBean> searchBeanList = response.getData();
                        for (int i = 0; searchBeanList != null && i < searchBeanList.size(); i++) {
                            RecentSearchBean searchBean = searchBeanList.get(i);
                            recentContents.add(searchBean.getKeyword());
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 5, 10, 5);
                        if (null != flout1)
                            flout1.removeAllViews();
                        for (int i = 0; i < recentContents.size(); i++) {
                            // Recent chips are built like the hot ones but without the leading
                            // icon.
                            TextView tv = new TextView(EncyclopediaSearchActivity.this);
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
            case R.id.iv_del:
                edt_searchcontent.setText("");
                break;
            case R.id.iv_del_recent:
                // Chips are removed only in onSuccess, so if the server delete fails the history
                // stays on screen.
                HealthDataManager.getService().deleteRecentSearch(type)
                        .compose(RxLifecycleUtils.bindLifecycleWithLoading(this))
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse response) {
                                ToastUtils.showToast("删除成功");
                                flout1.removeAllViews();
                            }
                        });
                break;
            // The tv_search view closes this screen rather than starting a search.
            case R.id.tv_search:
                finish();
                break;
        }
    }

    /**
     * Every search path ends here: empty text shows a toast, otherwise
     * EncyclopediaSearchResultActivity opens with the query in the "content" extra.
     */
    private void searchContent(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入搜索内容");
        } else {
            Intent it = new Intent(this, EncyclopediaSearchResultActivity.class);
            it.putExtra("content", content);
            startActivity(it);
        }
    }

}
