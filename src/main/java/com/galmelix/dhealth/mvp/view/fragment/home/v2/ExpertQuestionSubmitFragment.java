/*
 * Second question screen in the expert-interpretation flow. It uses the same layout as the first,
 * with the button relabeled "confirm" and a question about current discomfort. It receives the
 * report id and the previous answer through its arguments. On confirm, submit posts the report id,
 * both answers and a fixed "from" value as JSON to addInterpretReport. After a successful response
 * it shows a toast, posts an "expert_read_topop" event and finishes the host activity. No work is
 * done on failure beyond whatever DefaultObserver does.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.HashMap;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ExpertQuestionSubmitFragment extends BaseMvpFragment {
    private TextView confirmView, questionView,wordCountView;
    private EditText inputEdit;
    /**
     * Held as a String because initView converts the int argument to text before it goes into the
     * request.
     */
    private String reportId="";
    /**
     * The first screen's trimmed answer, sent as "anxiety" in the request.
     */
    private String anxiety="";


    public static ExpertQuestionSubmitFragment newInstance(int reportId, String anxiety) {
        Bundle args = new Bundle();
        args.putInt("reportId", reportId);
        args.putString("anxiety", anxiety);
        ExpertQuestionSubmitFragment fragment = new ExpertQuestionSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.expert_interpret_question_fragment;
    }

    @Override
    protected void initView() {
        // Appending "" turns the int into text. For example, report 42 is sent in the JSON as
        // "42", not as the number 42.
        reportId = getArguments().getInt("reportId")+"";
        anxiety = getArguments().getString("anxiety");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // confirmView is the shared layout's tv_next button, given a different label here.
        confirmView = findViewById(R.id.tv_next);
        questionView= findViewById(R.id.tv_question_Name);
        inputEdit= findViewById(R.id.edt_interpretion);
        confirmView.setText("确定");
        questionView.setText("目前有什么不舒服的表现吗？");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发给后台
                submit();


            }
        });

        wordCountView = findViewById(R.id.tv_textNum);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same display-only counter as the first screen, e.g. "0/200" once the field is
                // cleared.
                wordCountView.setText(charSequence.length()+ "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    //发起提问，并返回到解读页面
    private void submit() {
        HashMap<String, Object> rawParameters = new HashMap<String, Object>();
        rawParameters.put("reportId", reportId);
        rawParameters.put("from", "0");
        rawParameters.put("anxiety", anxiety);
        // discomfort is this screen's own input, read and trimmed when submit runs, not as it is
        // typed.
        rawParameters.put("discomfort", inputEdit.getText().toString().trim());
        String json = new Gson().toJson(rawParameters);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        HealthDataManager.getService()
                .addInterpretReport(requestBody)
                .compose(RxLifecycleUtils.bindToLifecycleDestroy(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        // Runs only on success. The event is posted before finish so other
                        // listeners get it while this activity is still alive.
                        ToastUtils.show("提交成功");
                        //退出到专家解读页面
                        EventBusUtils.post(new Event("expert_read_topop"));
                        _mActivity.finish();
                    }
                });
    }

    @Override
    protected void initData() {


    }


}
