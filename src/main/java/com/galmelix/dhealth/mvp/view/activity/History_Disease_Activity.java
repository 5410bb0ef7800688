/*
 * Shows and edits one of five medical-history questionnaires, chosen by the "code" intent extra.
 * Local config read through JsonUtils sets up the screen: the titles, a yes/no toggle and a
 * three-column grid of options. The user's saved answers are then fetched from HealthDataManager
 * and replayed onto the toggle, the grid and, for HISTORY01 and HISTORY02, an extra follow-up
 * section. Taps update the firstJudge/secondJudge flags and the selected flags on the shared
 * arrBeans list. The commit button turns these into attribute entries and posts them back in one
 * batch, storing yes as "0", no as "1" and grid choices as comma-joined option indices.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AttributeValueListBean;
import com.galmelix.dhealth.data.bean.History_Disease_Bean;
import com.galmelix.dhealth.data.bean.History_Result_Bean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Family_History_Adapter;
import com.galmelix.dhealth.utils.JsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Acts as both the view click listener and the grid's item click listener, so every tap goes
 * through onClick or onItemClick below.
 */
public class History_Disease_Activity extends BaseMvpActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {


    /**
     * Questionnaire type read from the intent, expected to be HISTORY01 to HISTORY05. It picks the
     * config section, the attribute type sent in both requests and the attribute codes built on
     * submit.
     */
    private String code;
    private TextView tv_title;
    private ImageView iv_back;
    private RelativeLayout rl_hs1;
    private TextView tv_stitle;
    private TextView tv_history_yes;
    private TextView tv_history_no;
    private RelativeLayout rl_hs2;
    private TextView tv_sdtitle;
    private RecyclerView recy_hs2;
    private RelativeLayout rl_hs3;
    private TextView tv_othertitle;
    private TextView tv_other_yes;
    private TextView tv_hother_no;
    private LinearLayout ll_hd4;
    private EditText edt_name;
    private EditText edt_age;
    private TextView tv_commit;
    /**
     * Config section for the current code, which supplies the titles and the option list. It stays
     * null if code matches none of the five cases in initData.
     */
    private History_Disease_Bean.FamilyBean familyBean;
    private Family_History_Adapter family_history_adapter;
    /**
     * Option list taken from familyBean. Its beans carry the selected flags, so this list holds
     * all grid state: submit reads it and the adapter receives it again after each change. Its
     * last entry is the option that opens the follow-up section.
     */
    private List<History_Disease_Bean.DieaseArrBean> arrBeans;
    /**
     * Answer to the top yes/no question, sent as "0" when true and "1" when false.
     */
    private boolean firstJudge = false;
    /**
     * Answer to the follow-up yes/no question, which only the HISTORY01 submit sends, using the
     * same "0"/"1" mapping.
     */
    private boolean secondJudge = false;
    /**
     * Last list returned by the load request, read only inside its onSuccess.
     */
    private List<History_Result_Bean> history_result_beans;
    private View view_line1;
    private View view_line2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history__disease_;
    }

    /**
     * Views and code must be bound before initData runs, since initData reads code and writes into
     * the title and grid views.
     */
    @Override
    protected void initView() {
        initListiner();
        initData();
    }

    /**
     * Builds the screen from local config, attaches an empty grid adapter, then starts loading the
     * saved answers. The adapter receives its data only when that load succeeds.
     */
    private void initData() {
        // One config object holds all five sections; the switch picks the one for this code and
        // sets the matching screen title.
        History_Disease_Bean history_disease_bean = JsonUtils.getHistoryDiseaseBean(this);
        switch (code) {
            case "HISTORY01":
                familyBean = history_disease_bean.getFamily();
                tv_title.setText("家族史");
                break;
            case "HISTORY02":
                familyBean = history_disease_bean.getDisease();
                tv_title.setText("疾病史");
                break;
            case "HISTORY03":
                familyBean = history_disease_bean.getAllergy();
                tv_title.setText("过敏史");
                break;
            case "HISTORY04":
                familyBean = history_disease_bean.getDrug();
                tv_title.setText("用药史");
                break;
            case "HISTORY05":
                familyBean = history_disease_bean.getOperation();
                tv_title.setText("手术史");
                break;
        }
        // All five types set the two section titles; only HISTORY01 also has a follow-up question
        // title.
        tv_stitle.setText(familyBean.getTitle());
        tv_sdtitle.setText(familyBean.getDTitle());
        if (code.equals("HISTORY01")) {
            tv_othertitle.setText(familyBean.getOtherTitle());
        }

        // The item click listener is this activity, so grid taps land in onItemClick.
        family_history_adapter = new Family_History_Adapter(this);
        family_history_adapter.setOnItemClickListener(this);
        // Three options per grid row.
        recy_hs2.setLayoutManager(new GridLayoutManager(this, 3));
        recy_hs2.setAdapter(family_history_adapter);
        // Saved answers are replayed onto these same beans, so the list must be assigned before
        // the load is started.
        arrBeans = familyBean.getDieaseArr();
        initRetrofit();

    }

    /**
     * Fetches the user's stored values for this attribute type. The reply is read by position:
     * entry 0 is the yes/no answer and entry 1 the comma-joined option indices. Entry 2 is the
     * follow-up answer for HISTORY01 or the name for HISTORY02, and entry 3 is the HISTORY02 age.
     * This is the same order the commit branch builds.
     */
    private void initRetrofit() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("attributeTypeCode", code);
        // Body is JSON of the form {"attributeTypeCode": code}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        HealthDataManager.getService().getUserAttributeValues(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<List<History_Result_Bean>>>() {
            // Replays saved answers onto the toggles and option flags, then hands arrBeans to the
            // adapter even when the reply is empty.
            @Override
            public void onSuccess(BasicResponse<List<History_Result_Bean>> response) {
                history_result_beans = response.getData();
                // An empty reply keeps the defaults: neither toggle is highlighted and nothing is
                // selected. A non-empty reply must hold at least two entries, since entries 0 and
                // 1 are read without a size check.
                if (history_result_beans.size() > 0) {
                    switch (code) {
                        case "HISTORY01":
                            History_Result_Bean history1_1_bean = history_result_beans.get(0);
                            // Value "0" means yes: firstJudge is set and the option grid is shown.
                            // Any other value highlights no and hides the grid and follow-up
                            // sections.
                            if (history1_1_bean.getValue().equals("0")) {
                                firstJudge = true;
                                historyYse();
                            } else {
                                historyNo();
                                firstJudge = false;
                            }

                            History_Result_Bean history1_2_bean = history_result_beans.get(1);
                            String result = history1_2_bean.getValue();
                            if (result != null && !TextUtils.isEmpty(result)) {
                                // Example: a stored value "0,3" splits into ["0","3"], so the loop
                                // below marks options 0 and 3 as selected. Indices outside the
                                // list are ignored, because only 0 to size-1 are tested.
                                String positions[] = result.split(",");
                                List<String> polist = Arrays.asList(positions);
                                for (int i = 0; i < arrBeans.size(); i++) {
                                    //判断集合是否包含数字
                                    if (polist.contains("" + i)) {
                                        History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                                        arrBean.setSelected(true);
                                    }
                                }
                            }

                            // The follow-up answer is applied only when a third entry exists and
                            // the last option was just restored as selected. This matches
                            // onItemClick, where the follow-up row is visible only while that
                            // option is ticked.
                            if (history_result_beans.size() > 2) {
                                History_Result_Bean history1_3_bean = history_result_beans.get(2);
                                if (history1_3_bean != null) {
                                    if (arrBeans != null && arrBeans.get(arrBeans.size() - 1).isSelected()) {
                                        rl_hs3.setVisibility(View.VISIBLE);
                                        // Comparing as "0".equals sends a null value to the no
                                        // branch.
                                        if ("0".equals(history1_3_bean.getValue())) {
                                            secondJudge = true;
                                            historyOtherYes();
                                        } else {
                                            historyOtherNo();
                                            secondJudge = false;
                                        }
                                    }
                                }
                            }
                            break;
                        case "HISTORY02":
                            // HISTORY02 restores the toggle and option indices exactly as
                            // HISTORY01 does above.
                            History_Result_Bean history2_1_bean = history_result_beans.get(0);
                            if (history2_1_bean.getValue().equals("0")) {
                                firstJudge = true;
                                historyYse();
                            } else {
                                historyNo();
                                firstJudge = false;
                            }

                            History_Result_Bean history2_2_bean = history_result_beans.get(1);

                            String result2 = history2_2_bean.getValue();
                            if (result2 != null && !TextUtils.isEmpty(result2)) {
                                String positions2[] = result2.split(",");
                                List<String> polist2 = Arrays.asList(positions2);
                                for (int i = 0; i < arrBeans.size(); i++) {
                                    //判断集合是否包含数字
                                    if (polist2.contains("" + i)) {
                                        History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                                        arrBean.setSelected(true);
                                    }
                                }
                            }

                            // The third and fourth entries refill the name and age fields. The
                            // section is hidden when there is no third entry or it is null; if it
                            // exists but the last option is unticked, visibility is left as
                            // historyNo or historyYse set it.
                            if (history_result_beans.size() > 2) {
                                History_Result_Bean history2_3_bean = history_result_beans.get(2);
                                if (history2_3_bean != null) {
                                    if (arrBeans != null && arrBeans.get(arrBeans.size() - 1).isSelected()) {
                                        ll_hd4.setVisibility(View.VISIBLE);
                                        // A null or empty stored name leaves the field's text
                                        // unchanged.
                                        if (history2_3_bean.getValue() != null && !TextUtils.isEmpty(history2_3_bean.getValue())) {
                                            edt_name.setText(history2_3_bean.getValue());
                                        }
                                        // Read as the age entry only when the list has a fourth
                                        // entry.
                                        if (history_result_beans.size() > 3) {
                                            History_Result_Bean history2_4_bean = history_result_beans.get(3);
                                            if (history2_4_bean.getValue() != null && !TextUtils.isEmpty(history2_4_bean.getValue())) {
                                                edt_age.setText(history2_4_bean.getValue());
                                            }
                                        }
                                    }
                                } else {
                                    ll_hd4.setVisibility(View.GONE);
                                }
                            } else {
                                ll_hd4.setVisibility(View.GONE);
                            }
                            break;
                        // HISTORY03 to HISTORY05 store only the yes/no answer and the option
                        // indices and have no follow-up section.
                        case "HISTORY03":
                            History_Result_Bean history3_1_bean = history_result_beans.get(0);
                            if (history3_1_bean.getValue().equals("0")) {
                                firstJudge = true;
                                historyYse();
                            } else {
                                historyNo();
                                firstJudge = false;
                            }

                            History_Result_Bean history3_2_bean = history_result_beans.get(1);

                            String result3 = history3_2_bean.getValue();
                            if (result3 != null && !TextUtils.isEmpty(result3)) {
                                String positions3[] = result3.split(",");
                                List<String> polist3 = Arrays.asList(positions3);
                                for (int i = 0; i < arrBeans.size(); i++) {
                                    //判断集合是否包含数字
                                    if (polist3.contains("" + i)) {
                                        History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                                        arrBean.setSelected(true);
                                    }
                                }
                            }
                            break;
                        case "HISTORY04":
                            History_Result_Bean history4_1_bean = history_result_beans.get(0);
                            if (history4_1_bean.getValue().equals("0")) {
                                firstJudge = true;
                                historyYse();
                            } else {
                                historyNo();
                                firstJudge = false;
                            }

                            History_Result_Bean history4_2_bean = history_result_beans.get(1);

                            String result4 = history4_2_bean.getValue();
                            if (result4 != null && !TextUtils.isEmpty(result4)) {
                                String positions4[] = result4.split(",");
                                List<String> polist4 = Arrays.asList(positions4);
                                for (int i = 0; i < arrBeans.size(); i++) {
                                    //判断集合是否包含数字
                                    if (polist4.contains("" + i)) {
                                        History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                                        arrBean.setSelected(true);
                                    }
                                }
                            }
                            break;
                        case "HISTORY05":
                            History_Result_Bean history5_1_bean = history_result_beans.get(0);
                            if (history5_1_bean.getValue().equals("0")) {
                                firstJudge = true;
                                historyYse();
                            } else {
                                historyNo();
                                firstJudge = false;
                            }

                            History_Result_Bean history5_2_bean = history_result_beans.get(1);

                            String result5 = history5_2_bean.getValue();
                            if (result5 != null && !TextUtils.isEmpty(result5)) {
                                String positions5[] = result5.split(",");
                                List<String> polist5 = Arrays.asList(positions5);
                                for (int i = 0; i < arrBeans.size(); i++) {
                                    //判断集合是否包含数字
                                    if (polist5.contains("" + i)) {
                                        History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                                        arrBean.setSelected(true);
                                    }
                                }
                            }

                            break;
                    }
                }
                // Runs after whichever branch was taken, so all restored flags reach the grid in
                // one update.
                family_history_adapter.setNewData(arrBeans);
            }

            // Adds nothing to the base observer's handling; on a failed load the grid stays
            // without data.
            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);

            }
        });

    }

    /**
     * Clears every option flag and redraws the grid. It runs when the user answers no, so a later
     * submit sends an empty index string.
     */
    private void resetList() {
        for (int i = 0; i < arrBeans.size(); i++) {
            arrBeans.get(i).setSelected(false);
        }
        family_history_adapter.setNewData(arrBeans);
    }

    /**
     * No presenter is created; this screen sends its requests directly through HealthDataManager.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Reads the code extra, binds every view by id and makes this activity the click listener for
     * back, both toggle pairs and commit. It must run before initData.
     */
    private void initListiner() {
        code = getIntent().getStringExtra("code");
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_hs1 = (RelativeLayout) findViewById(R.id.rl_hs1);
        tv_stitle = (TextView) findViewById(R.id.tv_stitle);
        tv_history_yes = (TextView) findViewById(R.id.tv_history_yes);
        tv_history_no = (TextView) findViewById(R.id.tv_history_no);
        rl_hs2 = (RelativeLayout) findViewById(R.id.rl_hs2);
        tv_sdtitle = (TextView) findViewById(R.id.tv_sdtitle);
        recy_hs2 = (RecyclerView) findViewById(R.id.recy_hs2);
        rl_hs3 = (RelativeLayout) findViewById(R.id.rl_hs3);
        tv_othertitle = (TextView) findViewById(R.id.tv_othertitle);
        tv_other_yes = (TextView) findViewById(R.id.tv_other_yes);
        tv_hother_no = (TextView) findViewById(R.id.tv_hother_no);
        ll_hd4 = (LinearLayout) findViewById(R.id.ll_hd4);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_age = (EditText) findViewById(R.id.edt_age);
        view_line1 = findViewById(R.id.view_line1);
        view_line2 = findViewById(R.id.view_line2);
        tv_commit = (TextView) findViewById(R.id.tv_commit);

        iv_back.setOnClickListener(this);
        tv_history_yes.setOnClickListener(this);
        tv_history_no.setOnClickListener(this);
        tv_other_yes.setOnClickListener(this);
        tv_hother_no.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

    }

    /**
     * Toggle taps set the answer flags and restyle the pair; commit validates, builds and sends
     * the whole answer set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Answering no also clears all option selections, so earlier choices are not
            // submitted. secondJudge keeps its value.
            case R.id.tv_history_no:
                firstJudge = false;
                resetList();
                historyNo();
                break;
            // Yes shows the grid again, empty if no was tapped before, since resetList already
            // cleared it.
            case R.id.tv_history_yes:
                firstJudge = true;
                historyYse();
                break;
            case R.id.tv_hother_no:
                secondJudge = false;
                historyOtherNo();
                break;
            case R.id.tv_other_yes:
                secondJudge = true;
                historyOtherYes();
                break;
            // Builds one AttributeValueListBean per stored attribute, in the fixed order that the
            // load path reads back by position, then posts them all in one request.
            case R.id.tv_commit:
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("attributeTypeCode", code);
                List<AttributeValueListBean> listBeans = new ArrayList<>();
                switch (code) {
                    case "HISTORY01":
                        AttributeValueListBean listBean1 = new AttributeValueListBean();
                        AttributeValueListBean listBean2 = new AttributeValueListBean();
                        AttributeValueListBean listBean3 = new AttributeValueListBean();

                        listBean1.setAttributeCode("history01-1");
                        listBean2.setAttributeCode("history01-2");
                        listBean3.setAttributeCode("history01-3");
                        // The same "0"/"1" values that onSuccess compares against when restoring.
                        if (firstJudge) {
                            listBean1.setValue("0");
                        } else {
                            listBean1.setValue("1");
                        }
                        // Collects the indices of selected options. For example, options 1 and 4
                        // selected give "1,4", and no selection gives an empty string.
                        List<String> polist1 = new ArrayList<>();
                        for (int i = 0; i < arrBeans.size(); i++) {
                            History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                            if (arrBean.isSelected()) {
                                polist1.add(i + "");
                            }
                        }
                        String value = String.join(",", polist1);
                        listBean2.setValue(value);

                        // Sent on every HISTORY01 submit, even while the follow-up row is hidden.
                        if (secondJudge) {
                            listBean3.setValue("0");
                        } else {
                            listBean3.setValue("1");
                        }
                        listBeans.add(listBean1);
                        listBeans.add(listBean2);
                        listBeans.add(listBean3);
                        break;
                    case "HISTORY02":
                        AttributeValueListBean listBean02_1 = new AttributeValueListBean();
                        AttributeValueListBean listBean02_2 = new AttributeValueListBean();
                        AttributeValueListBean listBean02_3 = new AttributeValueListBean();
                        AttributeValueListBean listBean02_4 = new AttributeValueListBean();
                        listBean02_1.setAttributeCode("history02-1");
                        listBean02_2.setAttributeCode("history02-2");
                        listBean02_3.setAttributeCode("history02-3");
                        listBean02_4.setAttributeCode("history02-4");
                        if (firstJudge) {
                            listBean02_1.setValue("0");
                        } else {
                            listBean02_1.setValue("1");
                        }
                        List<String> polist2 = new ArrayList<>();
                        for (int i = 0; i < arrBeans.size(); i++) {
                            History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                            if (arrBean.isSelected()) {
                                polist2.add(i + "");
                            }
                        }
                        String value2 = String.join(",", polist2);
                        listBean02_2.setValue(value2);

                        // Name and age are trimmed before they are checked and sent.
                        String namevalue = edt_name.getText().toString().trim();
                        String agevalue = edt_age.getText().toString().trim();
                        // Both fields are required only while the last option is selected. A
                        // missing one shows a toast and returns before any request, leaving the
                        // screen open.
                        if (arrBeans.get(arrBeans.size() - 1).isSelected()) {
                            if (TextUtils.isEmpty(namevalue)) {
                                ToastUtils.showToast("名称不能为空");
                                return;
                            }
                            if (TextUtils.isEmpty(agevalue)) {
                                ToastUtils.showToast("年龄不能为空");
                                return;
                            }
                        }
                        // Set whether or not the last option is ticked, so any text left in the
                        // hidden fields is still sent, possibly empty.
                        listBean02_3.setValue(namevalue);
                        listBean02_4.setValue(agevalue);


                        listBeans.add(listBean02_1);
                        listBeans.add(listBean02_2);
                        listBeans.add(listBean02_3);
                        listBeans.add(listBean02_4);

                        break;
                    // HISTORY03 to HISTORY05 send just the yes/no value and the index string.
                    case "HISTORY03":
                        AttributeValueListBean listBean03_1 = new AttributeValueListBean();
                        AttributeValueListBean listBean03_2 = new AttributeValueListBean();
                        listBean03_1.setAttributeCode("history03-1");
                        listBean03_2.setAttributeCode("history03-2");
                        if (firstJudge) {
                            listBean03_1.setValue("0");
                        } else {
                            listBean03_1.setValue("1");
                        }
                        List<String> polist3 = new ArrayList<>();
                        for (int i = 0; i < arrBeans.size(); i++) {
                            History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                            if (arrBean.isSelected()) {
                                polist3.add(i + "");
                            }
                        }
                        String value3 = String.join(",", polist3);
                        listBean03_2.setValue(value3);

                        listBeans.add(listBean03_1);
                        listBeans.add(listBean03_2);
                        break;
                    case "HISTORY04":
                        AttributeValueListBean listBean04_1 = new AttributeValueListBean();
                        AttributeValueListBean listBean04_2 = new AttributeValueListBean();
                        listBean04_1.setAttributeCode("history04-1");
                        listBean04_2.setAttributeCode("history04-2");
                        if (firstJudge) {
                            listBean04_1.setValue("0");
                        } else {
                            listBean04_1.setValue("1");
                        }
                        List<String> polist4 = new ArrayList<>();
                        for (int i = 0; i < arrBeans.size(); i++) {
                            History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                            if (arrBean.isSelected()) {
                                polist4.add(i + "");
                            }
                        }
                        String value4 = String.join(",", polist4);
                        listBean04_2.setValue(value4);

                        listBeans.add(listBean04_1);
                        listBeans.add(listBean04_2);
                        break;
                    case "HISTORY05":
                        AttributeValueListBean listBean05_1 = new AttributeValueListBean();
                        AttributeValueListBean listBean05_2 = new AttributeValueListBean();
                        listBean05_1.setAttributeCode("history05-1");
                        listBean05_2.setAttributeCode("history05-2");
                        if (firstJudge) {
                            listBean05_1.setValue("0");
                        } else {
                            listBean05_1.setValue("1");
                        }
                        List<String> polist5 = new ArrayList<>();
                        for (int i = 0; i < arrBeans.size(); i++) {
                            History_Disease_Bean.DieaseArrBean arrBean = arrBeans.get(i);
                            if (arrBean.isSelected()) {
                                polist5.add(i + "");
                            }
                        }
                        String value5 = String.join(",", polist5);
                        listBean05_2.setValue(value5);

                        listBeans.add(listBean05_1);
                        listBeans.add(listBean05_2);

                        break;

                }
                // Loading is shown only after validation has passed, so the early returns above
                // never start it.
                showLoading();
                // attributeValueList carries the entries built above, in the order they were
                // added.
                hashMap.put("attributeValueList", listBeans);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
                HealthDataManager.getService().addAttributeValuesBatch(body)
                        .compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse>() {
                    // On success, a toast confirms the save and an "event_disease_status" event is
                    // posted through EventBusUtils before the screen closes.
                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.showToast(R.string.commit_sucess);
                        EventBusUtils.sendEvent(new Event("event_disease_status"));
                        History_Disease_Activity.this.finish();
                    }

                    // The screen is also closed from onFinish, after the base observer's handling.
                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        History_Disease_Activity.this.finish();
                    }
                });
                break;
        }
    }

    /**
     * Highlights no and dims yes. It hides the option grid, the HISTORY01 follow-up row, the
     * HISTORY02 name/age section and both divider lines.
     */
    private void historyNo() {
        tv_history_no.setTextColor(getResources().getColor(R.color.light_blue_body));
        tv_history_no.setBackgroundResource(R.drawable.renctangle_history_blue);

        tv_history_yes.setTextColor(getResources().getColor(R.color.six_six));
        tv_history_yes.setBackgroundResource(R.drawable.renctangle_history_white);

        rl_hs2.setVisibility(View.GONE);
        view_line1.setVisibility(View.GONE);

        rl_hs3.setVisibility(View.GONE);
        view_line2.setVisibility(View.GONE);

        ll_hd4.setVisibility(View.GONE);
    }

    /**
     * Highlights no in the follow-up pair and dims yes. Only styling changes; callers set
     * secondJudge themselves.
     */
    private void historyOtherNo() {
        tv_hother_no.setTextColor(getResources().getColor(R.color.light_blue_body));
        tv_hother_no.setBackgroundResource(R.drawable.renctangle_history_blue);

        tv_other_yes.setTextColor(getResources().getColor(R.color.six_six));
        tv_other_yes.setBackgroundResource(R.drawable.renctangle_history_white);
    }

    /**
     * Mirror of historyOtherNo: highlights the follow-up yes and dims no, leaving secondJudge to
     * the caller.
     */
    private void historyOtherYes() {
        tv_other_yes.setTextColor(getResources().getColor(R.color.light_blue_body));
        tv_other_yes.setBackgroundResource(R.drawable.renctangle_history_blue);

        tv_hother_no.setTextColor(getResources().getColor(R.color.six_six));
        tv_hother_no.setBackgroundResource(R.drawable.renctangle_history_white);
    }

    /**
     * Highlights yes and shows the option grid with its divider. The follow-up sections are left
     * as they are, since they depend on whether the last option is ticked.
     */
    private void historyYse() {
        tv_history_yes.setTextColor(getResources().getColor(R.color.light_blue_body));
        tv_history_yes.setBackgroundResource(R.drawable.renctangle_history_blue);

        tv_history_no.setTextColor(getResources().getColor(R.color.six_six));
        tv_history_no.setBackgroundResource(R.drawable.renctangle_history_white);
        rl_hs2.setVisibility(View.VISIBLE);
        view_line1.setVisibility(View.VISIBLE);

    }

    /**
     * Flips the tapped option's selected flag and redraws the grid from arrBeans. Only the last
     * option has an extra effect: ticking it reveals the follow-up row for HISTORY01 or the
     * name/age section for HISTORY02.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        History_Disease_Bean.DieaseArrBean dieaseArrBean = arrBeans.get(position);
        boolean status = dieaseArrBean.isSelected();
        dieaseArrBean.setSelected(!status);
        family_history_adapter.setNewData(arrBeans);
        // Example: with six options, only position 5 reaches this branch.
        if(position==arrBeans.size()-1){
            if(dieaseArrBean.isSelected()){
                switch (code) {
                    case "HISTORY01":
                        rl_hs3.setVisibility(View.VISIBLE);
                        break;
                    case "HISTORY02":
                        ll_hd4.setVisibility(View.VISIBLE);
                        break;
                }
            }else{
                // Unticking hides both sections whatever the code is, and resets both follow-up
                // buttons to the unselected style. secondJudge keeps its value, so a HISTORY01
                // submit still sends it.
                rl_hs3.setVisibility(View.GONE);
                ll_hd4.setVisibility(View.GONE);

                tv_hother_no.setTextColor(getResources().getColor(R.color.six_six));
                tv_hother_no.setBackgroundResource(R.drawable.renctangle_history_white);

                tv_other_yes.setTextColor(getResources().getColor(R.color.six_six));
                tv_other_yes.setBackgroundResource(R.drawable.renctangle_history_white);
            }
        }

    }
}
