/*
 * First of two question screens for expert interpretation of a health-check report. It reuses a
 * shared question layout: it relabels the button as "next" and sets the question text. It also
 * shows a live character count as the user types. On "next" it pushes the submit fragment, passing
 * along the report id and the trimmed answer, which that screen sends as "anxiety".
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
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

public class ExpertQuestionFragment extends BaseMvpFragment {
    private TextView nextView, questionView,wordCountView;
    private EditText inputEdit;
    /**
     * Report id read from the arguments in initView; stays 0 until then.
     */
    private int reportId =0;

    /**
     * The id is stored under the key "id", which initView reads back with getInt.
     */
    public static ExpertQuestionFragment newInstance(int id) {
        Bundle args = new Bundle();
        ExpertQuestionFragment fragment = new ExpertQuestionFragment();
        args.putInt("id", id);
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
        reportId = getArguments().getInt("id");

        Toolbar toolbar = findViewById(R.id.toolbar);
        nextView = findViewById(R.id.tv_next);
        questionView= findViewById(R.id.tv_question_Name);
        inputEdit= findViewById(R.id.edt_interpretion);
        nextView.setText("下一步");
        questionView.setText("本次体检报告中，您最需要专家解读的问题是什么？");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is captured at the moment of the click. An empty field passes
                // an empty string forward.
                start(ExpertQuestionSubmitFragment.newInstance(reportId,inputEdit.getText().toString().trim()));

            }
        });

        wordCountView = findViewById(R.id.tv_textNum);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 200, e.g. "37/200" after 37 characters. This
                // listener only displays the count and does not cut the text.
                wordCountView.setText(charSequence.length()+ "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    @Override
    protected void initData() {


    }


}
