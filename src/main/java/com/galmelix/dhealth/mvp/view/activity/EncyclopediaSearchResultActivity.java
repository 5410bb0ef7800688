/*
 * Shows encyclopedia search results for a keyword. The keyword arrives in the "content" intent
 * extra, and initResult sends it to the search service. Its success callback stores the response
 * in ecBean and fills four cards (disease, atlas, lab, exam) with each category's total and first
 * entry, or shows a no-data panel when the totals are zero. Pressing the keyboard's search action
 * reruns initResult with the field's trimmed text. onClick reads ecBean and the field text: card
 * headers open a category list with a type code and the keyword, while detail areas open a detail
 * screen for the first entry, so they depend on a response having arrived.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncyclopediaSearchBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

public class EncyclopediaSearchResultActivity extends BaseMvpActivity implements View.OnClickListener {
    /**
     * Keyword from the intent, used for the first search only; later searches read the edit field
     * instead.
     */
    private String content;
    private EditText edt_searchcontent;
    private TextView tv_search;
    private ImageView iv_del;
    private RelativeLayout rl_nodata;
    private RelativeLayout rl_disease;
    private TextView tv_diseaseCount;
    private TextView tv_disease_title;
    private TextView tv_disease_desc;
    private LinearLayout ll_3d_details;
    private RelativeLayout rl_body;
    private LinearLayout ll_body;
    private TextView tv_bodyCount;
    private TextView tv_activityPoint;
    private TextView tv_size;
    private ImageView iv_bodyimg;
    private TextView tv_body_content;
    private RelativeLayout rl_lab;
    private TextView tv_lab_count;
    private TextView tv_lab_title;
    private TextView tv_lab_desc;
    private RelativeLayout rl_exam;
    private TextView tv_exam_count;
    private TextView tv_exam_desc;
    private TextView tv_exam_title;
    private TextView tv_body_title;

    /**
     * Latest search data. It is null until the first successful response and is replaced by each
     * later one; the detail cases in onClick read element 0 of its lists.
     */
    private EncyclopediaSearchBean ecBean;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_encyclopedia_result;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarLightMode(this);
        if (!StatusBarUtils.setStatusBarDarkFont(this, true)) {
            // fall back to a translucent white status bar (0x55FFFFFF)
            StatusBarUtils.setStatusBarColor(this, 1442840575);
        }
        // getStringExtra gives null when the extra is absent, and that value is both shown in the
        // field and sent as the first keyword.
        content = getIntent().getStringExtra("content");
        edt_searchcontent = findViewById(R.id.edt_searchcontent);
        // The text is set before the TextWatcher is added below, so this initial text does not
        // change iv_del's visibility; its starting state comes from the layout.
        edt_searchcontent.setText(content);
        tv_search = findViewById(R.id.tv_search);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        iv_del = findViewById(R.id.iv_del);
        iv_del.setOnClickListener(this);

        rl_disease = (RelativeLayout) findViewById(R.id.rl_disease);
        // Only the card sections (rl_*) are kept as fields, because onSuccess toggles their
        // visibility; the inner layouts just need click listeners.
        LinearLayout ll_disease = (LinearLayout) findViewById(R.id.ll_disease);
        tv_diseaseCount = (TextView) findViewById(R.id.tv_diseaseCount);
        tv_disease_title = (TextView) findViewById(R.id.tv_disease_title);
        tv_disease_desc = (TextView) findViewById(R.id.tv_disease_desc);
        ll_disease.setOnClickListener(this);
        // In the disease card the header opens the category list, while the title and description
        // open the first disease's details, all through onClick.
        tv_disease_title.setOnClickListener(this);
        tv_disease_desc.setOnClickListener(this);

        rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        ll_body = (LinearLayout) findViewById(R.id.ll_body);
        ll_3d_details = (LinearLayout) findViewById(R.id.ll_3d_details);
        tv_bodyCount = (TextView) findViewById(R.id.tv_bodyCount);
        tv_activityPoint = (TextView) findViewById(R.id.tv_activityPoint);
        tv_size = (TextView) findViewById(R.id.tv_size);
        iv_bodyimg = (ImageView) findViewById(R.id.iv_bodyimg);
        tv_body_title = (TextView) findViewById(R.id.tv_body_title);
        tv_body_content = (TextView) findViewById(R.id.tv_body_content);
        ll_body.setOnClickListener(this);
        ll_3d_details.setOnClickListener(this);


        rl_lab = (RelativeLayout) findViewById(R.id.rl_lab);
        LinearLayout ll_lab = (LinearLayout) findViewById(R.id.ll_lab);
        LinearLayout ll_lab_details = (LinearLayout) findViewById(R.id.ll_lab_details);
        tv_lab_count = (TextView) findViewById(R.id.tv_lab_Count);
        tv_lab_title = (TextView) findViewById(R.id.tv_lab_title);
        tv_lab_desc = (TextView) findViewById(R.id.tv_lab_desc);
        ll_lab.setOnClickListener(this);
        ll_lab_details.setOnClickListener(this);

        rl_exam = (RelativeLayout) findViewById(R.id.rl_exam);
        LinearLayout ll_exam = (LinearLayout) findViewById(R.id.ll_exam);
        LinearLayout ll_exam_details = (LinearLayout) findViewById(R.id.ll_exam_details);
        tv_exam_count = (TextView) findViewById(R.id.tv_exam_count);
        tv_exam_title = (TextView) findViewById(R.id.tv_exam_title);
        tv_exam_desc = (TextView) findViewById(R.id.tv_exam_desc);
        ll_exam.setOnClickListener(this);
        ll_exam_details.setOnClickListener(this);
        // This label closes the screen rather than searching; a new search is started from the
        // keyboard's search action.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EncyclopediaSearchResultActivity.this.finish();
            }
        });
        edt_searchcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the total length of the text, so it stays visible
                // while any text remains.
                if (s.length() > 0) {
                    iv_del.setVisibility(View.VISIBLE);
                } else {
                    iv_del.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_searchcontent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; any other action returns
                // false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftKeyboard(edt_searchcontent);
                    //搜索功能
                    String content = edt_searchcontent.getText().toString().trim();
                    EncyclopediaSearchResultActivity.this.initResult(content);
                    return true;
                }
                return false;
            }
        });
        // The first search runs only after every view is looked up, because onSuccess writes to
        // those views.
        initResult(content);
    }
    //初始化交互
    public void initResult(final String content){
        HealthDataManager.getService().searchEncyclopediaKeyword(content, "android","406")
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<EncyclopediaSearchBean>>() {

                    @Override
                    public void onSuccess(BasicResponse<EncyclopediaSearchBean> bean) {
                        // The section getters are dereferenced without checks, so getData and its
                        // four sections must be non-null.
                        ecBean = bean.getData();
                        //无结果的交互显示哪个View
                        if (ecBean.getAtlas().getTotal()==0&&ecBean.getExam().getTotal()
                                ==0 && ecBean.getLab().getTotal()==0&&ecBean.getDisease().getTotal()==0&&
                        ecBean.getAtlas().getTotal()==0){
                            rl_nodata.setVisibility(View.VISIBLE);
                        }else{
                            rl_nodata.setVisibility(View.GONE);
                        }
                        // Each card shows the category's total but only the first list entry, e.g.
                        // a total of 12 shows "12" beside the first disease's name and
                        // description.
                        if (ecBean.getDisease().getList()!=null&&ecBean.getDisease().getList().size()>0) {
                            rl_disease.setVisibility(View.VISIBLE);
                            // Prefixing "" turns the number into text, so setText does not treat
                            // it as a resource id.
                            tv_diseaseCount.setText(""+ecBean.getDisease().getTotal());
                            tv_disease_title.setText(ecBean.getDisease().getList().get(0).getName());
                            tv_disease_desc.setText(ecBean.getDisease().getList().get(0).getDescription());
                        }else {
                            rl_disease.setVisibility(View.GONE);
                        }
                        if (ecBean.getAtlas().getList()!=null&&ecBean.getAtlas().getList().size()>0) {
                            rl_body.setVisibility(View.VISIBLE);
                            tv_bodyCount.setText(""+ecBean.getAtlas().getTotal());
                            EncyclopediaSearchBean.AtlasBean.ListBean atlas = ecBean.getAtlas().getList().get(0);
                            // With no image URL, iv_bodyimg is cleared.
                            if (!TextUtils.isEmpty(atlas.getImage())){
                                ImageLoader2.loadImage(iv_bodyimg,atlas.getImage());
                            }else{
                                Glide.with(iv_bodyimg).clear(iv_bodyimg);
                            }
                            if (!TextUtils.isEmpty(atlas.getAbPackSize())){
                                tv_size.setText(atlas.getAbPackSize());
                            }else{
                                // A missing package size is shown as "0MB".
                                tv_size.setText("0MB");
                            }
                            // A point value of "20" is shown as "20活力值"; an absent or empty value
                            // shows "免费".
                            if (atlas.getPoint()!=null&&!TextUtils.isEmpty(atlas.getPoint())) {
                                tv_activityPoint.setText(atlas.getPoint() + "活力值");
                            }else{
                                tv_activityPoint.setText("免费");
                            }
                            tv_body_title.setText(atlas.getName());
                            tv_body_content.setText(atlas.getIntroduce());
                        }else {
                            rl_body.setVisibility(View.GONE);
                        }
                        if (ecBean.getLab().getList()!=null&&ecBean.getLab().getList().size()>0) {
                            rl_lab.setVisibility(View.VISIBLE);
                            tv_lab_count.setText(""+ecBean.getLab().getTotal());
                            // The lab and exam cards follow the disease pattern but take their
                            // description from getIntro.
                            EncyclopediaSearchBean.LabBean.ListBean lab = ecBean.getLab().getList().get(0);
                            tv_lab_title.setText(lab.getName());
                            tv_lab_desc.setText(lab.getIntro());
                        }else {
                            rl_lab.setVisibility(View.GONE);
                        }
                        if (ecBean.getExam().getList()!=null&&ecBean.getExam().getList().size()>0) {
                            rl_exam.setVisibility(View.VISIBLE);
                            tv_exam_count.setText((""+ecBean.getExam().getTotal()));
                            EncyclopediaSearchBean.ExamBean.ListBean exam = ecBean.getExam().getList().get(0);
                            tv_exam_title.setText(exam.getName());
                            tv_exam_desc.setText(exam.getIntro());
                        }else {
                            rl_exam.setVisibility(View.GONE);
                        }


                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent(this, EncyclopeSearchListActivity.class);
        Intent it2 = new Intent(this,DiseaseDetailsActivity.class);
        Intent it3 = new Intent(this,HumanStructorDetailsActivity.class);
        String keyword = edt_searchcontent.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ll_disease:
                // "lab", 6, "disease", 3, "atlas", 4, "exam", 5
                it.putExtra("type", "3");
                it.putExtra("keyword", keyword);
                startActivity(it);
                break;
            case R.id.ll_body:
                it.putExtra("type", "4");
                it.putExtra("keyword", keyword);
                startActivity(it);
                break;
            case R.id.ll_lab:
                it.putExtra("type", "6");
                it.putExtra("keyword", keyword);
                startActivity(it);
                break;
            case R.id.ll_exam:
                it.putExtra("type", "5");
                it.putExtra("keyword", keyword);
                startActivity(it);
                break;
            // Clears the field and then closes the screen.
            case R.id.iv_del:
                edt_searchcontent.setText("");
                finish();
                break;
            case R.id.ll_lab_details:
                // DiseaseDetailsActivity serves lab, exam and disease entries, told apart by
                // detailstype 0, 1 and -1; each case sends the id and name of the first entry in
                // ecBean.
                it2.putExtra("detailsid",ecBean.getLab().getList().get(0).getId());
                it2.putExtra("detailstitle",ecBean.getLab().getList().get(0).getName());
                it2.putExtra("detailstype",0);
                startActivity(it2);
                break;
            case R.id.ll_exam_details:
                it2.putExtra("detailsid",ecBean.getExam().getList().get(0).getId());
                it2.putExtra("detailstitle",ecBean.getExam().getList().get(0).getName());
                it2.putExtra("detailstype",1);
                startActivity(it2);
                break;

            // The title and description share one case by falling through.
            case R.id.tv_disease_title:
            case R.id.tv_disease_desc:
                it2.putExtra("detailsid",ecBean.getDisease().getList().get(0).getId());
                it2.putExtra("detailstitle",ecBean.getDisease().getList().get(0).getName());
                it2.putExtra("detailstype",-1);
                startActivity(it2);
                break;
            case R.id.ll_3d_details:
                // The 3D area opens the structure screen with only the first atlas entry's
                // atlasCode.
                it3.putExtra("atlasCode", ecBean.getAtlas().getList().get(0).getAtlasCode());
                startActivity(it3);
                break;
        }
    }

}
