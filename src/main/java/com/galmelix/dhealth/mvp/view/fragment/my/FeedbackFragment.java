/*
 * Feedback screen with three parts. The back arrow pops this fragment. A child FeedbackAllFragment
 * fills fl_feedback_list. The submit button posts the trimmed text as a JSON body. After a
 * successful post the text field is cleared and a fresh list fragment is loaded into the same
 * container, so earlier feedback is fetched again.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import android.text.TextUtils;
import android.widget.EditText;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.feedback.FeedbackAllFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Sends the user's feedback and lists what they sent before (FeedbackAllFragment, all types).
 */
public class FeedbackFragment extends BaseFragment2 {

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> pop());
        // The child fragment manager may already hold a list fragment, for example one restored
        // after the fragment was recreated. Loading only when the container is empty avoids
        // stacking a second list on top of it.
        if (getChildFragmentManager().findFragmentById(R.id.fl_feedback_list) == null) {
            loadRootFragment(R.id.fl_feedback_list, FeedbackAllFragment.newInstance("0"));
        }
        EditText content = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // The text is trimmed before the check, so input made only of spaces or line breaks is
            // refused the same way as empty input.
            String text = content.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show("请输入反馈内容");
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("content", text);
            // Sends {"content":"<text>"} with content type application/json.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(map));
            HealthDataManager.getService().addFeedback(body)
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(new DefaultObserver<BasicResponse<String>>() {
                        @Override
                        public void onSuccess(BasicResponse<String> response) {
                            ToastUtils.show("提交成功");
                            content.setText("");
                            // Loads a new FeedbackAllFragment with "0", so the list reloads and
                            // can show the entry just sent.
                            loadRootFragment(R.id.fl_feedback_list, FeedbackAllFragment.newInstance("0"));
                        }
                    });
        });
    }

    /**
     * Empty, because initView already does all setup and starts the list.
     */
    @Override
    protected void initData() {
    }
}
