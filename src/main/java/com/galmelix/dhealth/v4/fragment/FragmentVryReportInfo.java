/*
 * Collects a check name and a check time for one or more local report files, then uploads all the
 * files in one multipart request. newInstance stores the file paths, a type and a source in the
 * arguments, and initView reads them back and wires the toolbar, the time row and the save button.
 * Tapping the time row hides the keyboard and opens a date picker that writes its result into the
 * time label. Tapping save checks the inputs, builds one request part per path and uploads them.
 * On success it posts a refresh event and moves on to VerifyReportFragment through startWithPop.
 */
package com.galmelix.dhealth.v4.fragment;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.DateUtils2;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MissionToastBean;
import com.galmelix.dhealth.mvp.view.adapter.SelectedRolesAdapter;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FragmentVryReportInfo extends BaseMvpFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back by initView; the two must stay identical
     * or initView reads defaults and a null path list.
     */
    private static final String FRAGMENTREPORTINFO = "fragmentreportinfo";
    private static final String REPORTCOMMITTYPE = "reportcommittype";
    private static final String REPORTCOMMITSOURCE = "reportcommitsource";

    private TextView tv_title;
    private TextView tv_reportname;
    private EditText edt_checkname;
    private LinearLayout ll_selected_time;

    private TextView tv_report_time;
    /**
     * Read from the arguments; commitSave overwrites any value other than 1 with 0, so later saves
     * also send 0.
     */
    private int type;
    /**
     * Local file paths to upload; handaleData reads the first entry, so the list must hold at
     * least one path.
     */
    private List<String> urls;
    private Dialog mDialog;
    private SelectedRolesAdapter rolesAdapter;
    private File file;
    private int source;


    /**
     * The cast requires callers to pass an ArrayList; any other List implementation throws
     * ClassCastException here.
     */
    public static FragmentVryReportInfo newInstance(List<String> urls, int type, int source) {
        Bundle args = new Bundle();
        args.putStringArrayList(FRAGMENTREPORTINFO, (ArrayList<String>) urls);
        args.putInt(REPORTCOMMITTYPE, type);
        args.putInt(REPORTCOMMITSOURCE, source);

        FragmentVryReportInfo fragment = new FragmentVryReportInfo();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_veryinfo;
    }

    @Override
    protected void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_reportname = findViewById(R.id.tv_reportname);
        edt_checkname = findViewById(R.id.edt_checkname);
        ll_selected_time = findViewById(R.id.ll_selected_time);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        ll_selected_time.setOnClickListener(this);


        // getArguments is non-null only when the fragment was built through newInstance.
        type = getArguments().getInt(REPORTCOMMITTYPE);
        source = getArguments().getInt(REPORTCOMMITSOURCE);
        urls = getArguments().getStringArrayList(FRAGMENTREPORTINFO);
        tv_report_time = findViewById(R.id.tv_report_time);

        TextView tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        // Must run after urls is assigned above, because handaleData reads urls.get(0).
        handaleData();

    }

    private void handaleData() {
        file = new File(urls.get(0));
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selected_time:
                //时间选择器
                InputMethodManager imm = (InputMethodManager) edt_checkname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard opened by the check-name field before the picker is shown.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(edt_checkname.getWindowToken(), 0);
                }
                TimePickerView timePickerView = new TimePickerBuilder(_mActivity, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The label text is the only place the chosen date is kept; commitSave
                        // reads it back as the check time.
                        tv_report_time.setText(DateUtils2.formatDate(date));
                    }
                }).build();
                timePickerView.show();
                break;
            case R.id.tv_save:
                commitSave();
                break;
        }
    }

    /**
     * Validates first and returns after a toast on the first failing input, so nothing is uploaded
     * unless every check passes.
     */
    private void commitSave() {
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-service.example/");
        String cname;
        // Only type 1 requires a name; for example, type 2 is sent as "0" with an empty name and
        // no name check.
        if (type == 1) {
            if (TextUtils.isEmpty(edt_checkname.getText().toString().trim())) {
                ToastUtils.showToast("请输入检查名称");
                return;
            } else {
                cname = edt_checkname.getText().toString().trim();
            }
        } else {
            cname = "";
            type = 0;
        }

        // A blank time label, for example when the picker was never used, stops the save here.
        if (TextUtils.isEmpty(tv_report_time.getText().toString().trim())) {
            ToastUtils.showToast("请输入检查时间");
            return;
        }

        Map<String, RequestBody> map = new HashMap<>();
        // Parts are keyed by file name, so two paths whose files share a name in different folders
        // give the same key, and only the later file is sent.
        for (int i = 0; i < urls.size(); i++) {
            File file = new File(urls.get(i));
            // Each file body is sent with the multipart/form-data media type. For example, path
            // "/x/a.jpg" gives key `files"; filename="a.jpg`, so the part is named files with file
            // name a.jpg.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // the key carries the multipart file name of each part
            map.put("files\"; filename=\"" + file.getName(), requestBody);
        }

        // Sends the type as a string, the trimmed time, the name, an empty fourth field and the
        // file parts. The lifecycle binding ties the subscription to this fragment.
        mIdeaApiService
                .uploadCeReport(type + "", tv_report_time.getText().toString().trim(), cname, "", map)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<MissionToastBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<MissionToastBean> value) {
                        // The refresh event is posted before navigating, so listeners can reload
                        // their report lists.
                        EventBusUtils.post(new Event("event_refresh_report"));
                        startWithPop(VerifyReportFragment.newInstance(1));
                    }
                });
    }
}
