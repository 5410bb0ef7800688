/*
 * Collects the details of a medical report before uploading it: its type, examination time,
 * institution, the person it belongs to, and a check name for lab reports. newInstance stores the
 * file paths, the starting type and the source in arguments. initView reads them and sets up the
 * screen, and clicks on the rows open pickers that fill the fields. commitSave validates the
 * fields, sends either all photos as a multipart map or the first path as a PDF part, and on
 * success navigates by the type the screen was opened with.
 */
package com.galmelix.dhealth.foodplan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MissionToastBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.BindingRolesActivity;
import com.galmelix.dhealth.mvp.view.adapter.SelectedRolesAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.v4.fragment.VerifyReportFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.widget.dialog.DialogBuilder;

import com.vellanor.common.utils.DateUtils2;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportInfoFragment extends BaseMvpFragment implements View.OnClickListener {
    private TextView titleView;
    private EditText checkNameInput;//项目名称:
    private LinearLayout checkNameLayout;
    /**
     * Starts as the argument value. The type picker can set it to 0 or 1, and commitSave turns any
     * value other than 1 into 0 before uploading.
     */
    private int reportType;//0是体检报告,1是检验报告
    private TextView reportTimeView;//检查时间
    private LinearLayout selectPersonLayout,reportLayout;
    private LinearLayout timeLayout;
    private List<SelectedRoleBean> selectedRoles;
    private SelectedRolesAdapter rolesAdapter;
    private TextView selectedPersonView,reportNameView;
    private TextView orgView;
    /**
     * commitSave uploads photos for 0 and treats every other value as a PDF upload.
     */
    private int commitSource;//提交来源
    /**
     * Unlike reportType, it never changes after initView. It decides whether the type picker works
     * and where to navigate after a successful upload.
     */
    private int initialReportType;//初始进来的类型
    /**
     * Replaced by a new Dialog each time showRoleDialog runs; the role click handler dismisses the
     * current one.
     */
    private Dialog roleDialog;
    private View dividerView;
    /**
     * Filled with four fixed names in initData. The institution picker offers only these and sets
     * selectedOrg from this list.
     */
    private List<String> orgNames=new ArrayList<>();
    /**
     * Paths passed in through arguments. Photo uploads send all of them; PDF uploads send only the
     * first.
     */
    private List<String> imagePaths;
    /**
     * Null until an institution is picked; commitSave stops with a toast while it is empty.
     */
    String selectedOrg;
    /**
     * Index 0 is the physical-exam report and index 1 the lab report, matching the reportType
     * values the picker assigns.
     */
    private List<String> reportTypeNames = new ArrayList<>();


    /**
     * imagePaths must be an ArrayList, since it is cast to one for the Bundle; any other List type
     * throws ClassCastException here.
     */
    public static ReportInfoFragment newInstance(List<String> imagePaths, int reportType,int source) {
        Bundle args = new Bundle();
        args.putStringArrayList("fragmentreportinfo", (ArrayList<String>) imagePaths);
        args.putInt("reportcommittype",reportType);
        args.putInt("reportcommitsource",source);//0是拍照，1是导入本地PDF
        ReportInfoFragment fragment = new ReportInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_info;

    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Runs on the main thread because it updates the adapter. Only the family-binding success
     * action is handled, by reloading the member list; every other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "event_familybind_sucess":
                loadFamilyMembers();
                break;
        }
    }

    /** Lists the family members the report can be for. */
    private void loadFamilyMembers() {
        HealthDataManager.getService().listFamilyMembers().compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<SelectedRoleBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SelectedRoleBean>> response) {
                        // Replaces selectedRoles with the server list and gives that same list to
                        // the adapter, so the dialog's click positions index it directly. This
                        // needs rolesAdapter, which showRoleDialog creates, so the dialog must
                        // have been opened first.
                        selectedRoles=response.getData();
                        rolesAdapter.setNewData(selectedRoles);
                    }
                });
    }


    @Override
    protected void initView() {
        AppUtils.setStatusBarLightMode(_mActivity);
        // Copies the stored family_code into family_report_code as the default owner of the
        // report. Picking a person in the role dialog later overwrites it with that member's code.
        String oldcode = (String) SpUtils.get("family_code", "");
        SpUtils.put("family_report_code", oldcode);
        reportTypeNames.add("体检报告");
        reportTypeNames.add("检验报告");
        titleView = (TextView) findViewById(R.id.tv_title);
        reportNameView = (TextView) findViewById(R.id.tv_reportname);
        checkNameInput = (EditText) findViewById(R.id.edt_checkname);
        selectedPersonView = (TextView) findViewById(R.id.tv_selectedPerson);
        checkNameLayout = (LinearLayout) findViewById(R.id.ll_checkName);
        timeLayout = (LinearLayout) findViewById(R.id.ll_selected_time);
        reportLayout = (LinearLayout) findViewById(R.id.ll_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        reportLayout.setOnClickListener(this);
        dividerView=findViewById(R.id.view_linew);
        LinearLayout ll_org = (LinearLayout) findViewById(R.id.ll_org);
        ll_org.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        // initialReportType keeps this first value, because the type picker and commitSave can
        // both change reportType later.
        reportType = getArguments().getInt("reportcommittype");
        initialReportType = reportType;
        commitSource=getArguments().getInt("reportcommitsource");
        // Type 1 shows the check-name row and its divider. Types 0 and 2, and any other value,
        // show the physical-exam layout with that row hidden. Type 2 differs only later, in
        // letting the report row open the type picker.
        switch (reportType) {
            case 0:
                titleView.setText("体检报告");
                reportNameView.setText("体检报告");
                checkNameLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                break;
            case 1:
                checkNameLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                titleView.setText("检验报告");
                reportNameView.setText("检验报告");
                break;
            case 2:
                titleView.setText("体检报告");
                reportNameView.setText("体检报告");
                checkNameLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                break;
            default:
                titleView.setText("体检报告");
                reportNameView.setText("体检报告");
                checkNameLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                break;
        }
        imagePaths = getArguments().getStringArrayList("fragmentreportinfo");
        reportTimeView = (TextView) findViewById(R.id.tv_report_time);
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        orgView = (TextView) findViewById(R.id.edt_checkOrg);
        selectPersonLayout = (LinearLayout) findViewById(R.id.ll_select_person);
        selectPersonLayout.setOnClickListener(this);

        tv_save.setOnClickListener(this);
        selectPersonLayout.setOnClickListener(this);
        // handaleData reads imagePaths.get(0), so the argument list must hold at least one path.
        handaleData();
        // Starts with an empty member list, which is filled when the role dialog loads members.
        initRoleList();
    }

    private void initRoleList() {
        selectedRoles=new ArrayList<>();
    }

    /**
     * Used by the type picker. It mirrors the case 1 layout in initView, and showBodyReportUi
     * below mirrors case 0.
     */
    private void showCheckReportUi() {
        checkNameLayout.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        titleView.setText("检验报告");
        reportNameView.setText("检验报告");
    }
    private void showBodyReportUi() {
        checkNameLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        titleView.setText("体检报告");
        reportNameView.setText("体检报告");
    }

    private void handaleData() {
        File file = new File(imagePaths.get(0));
    }

    @Override
    protected void initData() {

        // The institution picker offers only these four names, in this order.
        orgNames.add("示例医院");
        orgNames.add("美年大健康");
        orgNames.add("爱康国宾");
        orgNames.add("慈铭");

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selected_time:
                // Hides the keyboard from the check-name field first so it does not cover the
                // picker; imm can be null, hence the check.
                InputMethodManager imm = (InputMethodManager) checkNameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(checkNameInput.getWindowToken(), 0);
                }
                TimePickerView timePickerView = new TimePickerBuilder(_mActivity, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The picked date is kept only as formatted text, and commitSave sends
                        // that text as the examination time.
                        reportTimeView.setText(DateUtils2.formatDate(date));
                    }
                }).build();
                timePickerView.show();
                break;
            case R.id.tv_save:
                //报告保存接口
                commitSave();
                break;
            case R.id.ll_report:
                //报告类型选择
                switch (initialReportType) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        new DialogBuilder(mContext, 4)
                                .setTitle("报告类型")
                                .setItems(reportTypeNames, position -> {
                                    // position is 0 or 1 from reportTypeNames, so it becomes the
                                    // new reportType directly. Example: picking 检验报告 sets
                                    // reportType to 1 and shows the check-name row.
                                    reportType = position;
                                    switch (position) {
                                        case 0:
                                            showBodyReportUi();
                                            break;
                                        case 1:
                                            showCheckReportUi();
                                            break;
                                    }
                                    reportNameView.setText(reportTypeNames.get(position));
                                }).setCancelText("取消").show();
                        break;
                }
                break;

            case R.id.ll_org:
                //选择检验机构

                new DialogBuilder(mContext, 4)
                        .setTitle("体检机构")
                        .setItems(orgNames, position -> {
                            // selectedOrg carries the choice to commitSave; the text view only
                            // displays it.
                            selectedOrg = orgNames.get(position);
                            orgView.setText(selectedOrg);
                        }).show();
                break;
            case R.id.ll_select_person:
                //选择本人/家属
                showRoleDialog();
                break;
            case R.id.ll_addfamily:
                //添加家庭成员
                Intent intent = new Intent(_mActivity, BindingRolesActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void showRoleDialog() {
        // A fresh dialog and adapter are built on each call, and the member list is reloaded from
        // the server every time the dialog opens.
        roleDialog = new Dialog(_mActivity);
        roleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View childView = LayoutInflater.from(_mActivity).inflate(R.layout.dialog_fragment_info, null);
        RecyclerView recy_selectroles = (RecyclerView) childView.findViewById(R.id.recy_selectroles);
        LinearLayout ll_addfamily = (LinearLayout) childView.findViewById(R.id.ll_addfamily);
        ll_addfamily.setOnClickListener(this);
        recy_selectroles.setLayoutManager(new LinearLayoutManager(_mActivity));
        rolesAdapter = new SelectedRolesAdapter();
        recy_selectroles.setAdapter(rolesAdapter);
        // Shows the list already held until the reload below replaces it.
        rolesAdapter.setNewData(selectedRoles);
        loadFamilyMembers();
        rolesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                roleDialog.dismiss();
                // Positions index selectedRoles because the adapter was given that same list. The
                // chosen member's code is stored as the report owner, and the name is shown.
                SpUtils.put("family_report_code", selectedRoles.get(position).getCode());
                selectedPersonView.setText(selectedRoles.get(position).getName());

            }
        });
        roleDialog.setContentView(childView);
        roleDialog.show();
        WindowManager wm = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        // The dialog spans the full screen width, sits at the bottom and has a transparent
        // background; these window settings are applied after show().
        int mWidth = wm.getDefaultDisplay().getWidth();
        // 设置宽度
        roleDialog.getWindow().setGravity(Gravity.BOTTOM);
        roleDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        roleDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 设置透明
        roleDialog.setCancelable(true);
    }

    private void commitSave() {
        // Builds its own service client against a fixed base URL instead of going through
        // HealthDataManager.
        DhealthApiService dhealthApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health.example/");
        String  remark = "";
        // Checks run in a fixed order and stop at the first failure: the check name (lab reports
        // only), then the time, then the institution. For lab reports the check name is sent as
        // remark; otherwise remark stays empty.
        if (reportType == 1) {
            if (TextUtils.isEmpty(checkNameInput.getText().toString().trim())) {
                ToastUtils.showToast("请输入检查名称");
                return;
            } else {
                remark = checkNameInput.getText().toString().trim();
            }
        } else {
            // Every type other than 1 is sent as 0. Example: if the screen opened with type 2 and
            // no type was picked, reportType 2 becomes 0 here, and after success the physical-exam
            // list is shown.
            reportType = 0;
        }
        if (TextUtils.isEmpty(reportTimeView.getText().toString().trim())) {
            ToastUtils.showToast("请输入检查时间");
            return;
        }
        if (TextUtils.isEmpty(selectedOrg)) {
            ToastUtils.showToast("请输入机构名称");
            return;
        }
        if (commitSource==0){
            //拍照上传
            Map<String, RequestBody> map = new HashMap<>();
            // One part per path. The key embeds a closing quote and a filename attribute, so when
            // it is written inside a form-data name="..." header, the part is named files and
            // carries the file's name. Two paths with the same file name give the same key, and
            // the later part replaces the earlier one.
            for (int i = 0; i < imagePaths.size(); i++) {
                File file = new File(imagePaths.get(i));
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                map.put("files\"; filename=\"" + file.getName(), requestBody);
            }
            // reportType goes as a string, so 1 is sent as "1".
            dhealthApiService.uploadCeReport(reportType + "", reportTimeView.getText().toString().trim(), remark, selectedOrg, map).compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(new DefaultObserver<BasicResponse<MissionToastBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<MissionToastBean> response) {
                            // The toast text comes from the mission toast field of the response
                            // data.
                            String title = response.getData().getMissionToast();
                            ToastUtils.showToast(title);
                            // Navigation follows the type the screen was opened with, not the type
                            // uploaded. For 2 and 3, the uploaded type then picks which list
                            // screen replaces this one; other opening values navigate nowhere.
                            switch (initialReportType) {
                                case 0:
                                    pop();
                                    EventBusUtils.post(new Event("event_refresh_report"));
                                    start(MedicalReportFragment.newInstance(), 2);
                                    break;
                                case 1:
                                    EventBusUtils.post(new Event("event_refresh_report"));
                                    startWithPop(VerifyReportFragment.newInstance(1));
                                    break;
                                case 2:
                                case 3:
                                    if (reportType==0){
                                        startWithPop(MedicalReportFragment.newInstance());
                                    }else {
                                        startWithPop(MedicalDiseaseReportFragment.newInstance());
                                    }
                                    break;
                            }
                        }
                    });

        }else {
            //上传PDF报告
            String pdfPath=imagePaths.get(0);
            // Only the first path is uploaded in this branch.
            File file = new File(pdfPath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/pdf"), file);
            try {
                // The name is URL-encoded as UTF-8 so non-ASCII characters survive in the part's
                // filename. UTF-8 is a charset every Java platform must support, so the catch
                // below is not expected to run.
                String encodedFileName = URLEncoder.encode(file.getName(), "UTF-8");
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", encodedFileName, requestFile);

                dhealthApiService.uploadPdfReport(reportType + "", reportTimeView.getText().toString().trim(), remark, selectedOrg, body).compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(new DefaultObserver<BasicResponse<MissionToastBean>>() {
                            @Override
                            public void onSuccess(BasicResponse<MissionToastBean> response) {
                                String title = response.getData().getMissionToast();
                                ToastUtils.showToast(title);
                                // Unlike the photo branch, types 0 and 1 go back with popTo
                                // instead of starting a new screen, and opening type 4 is also
                                // handled here.
                                switch (initialReportType) {
                                    case 0:
                                        EventBusUtils.post(new Event("event_refresh_report"));
                                        popTo(MedicalReportFragment.class,false);
                                        break;
                                    case 1:
                                        EventBusUtils.post(new Event("event_refresh_report"));
                                        popTo(MedicalDiseaseReportFragment.class,false);
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                        if (reportType==0){
                                            startWithPop(MedicalReportFragment.newInstance());
                                        }else {
                                            startWithPop(MedicalDiseaseReportFragment.newInstance());
                                        }
                                        break;
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                // Retry runs commitSave again, repeating validation and the whole
                                // upload; cancel leaves this screen.
                                new DialogBuilder(_mActivity)
                                        .setTitle("上传失败")
                                        .setContent("是否重新上传报告？")
                                        .setRightButton("重试", new DialogBuilder.OnTextClickListener() {
                                            @Override
                                            public void onClick(String val) {
                                                commitSave();
                                            }
                                        })
                                        .setLeftButton("取消", new DialogBuilder.OnTextClickListener() {
                                            @Override
                                            public void onClick(String val) {
                                                pop();
                                            }
                                        }).show();
                            }

                            @Override
                            public void onFail(String message) {
                                // Shows the same retry dialog as onError, for the onFail callback.
                                new DialogBuilder(_mActivity)
                                        .setTitle("上传失败")
                                        .setContent("是否重新上传报告？")
                                        .setRightButton("重试", new DialogBuilder.OnTextClickListener() {
                                            @Override
                                            public void onClick(String val) {
                                                commitSave();
                                            }
                                        })
                                        .setLeftButton("取消", new DialogBuilder.OnTextClickListener() {
                                            @Override
                                            public void onClick(String val) {
                                                pop();
                                            }
                                        }).show();
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
