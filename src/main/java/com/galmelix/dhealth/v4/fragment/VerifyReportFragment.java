/*
 * Shows a pull-to-refresh list of lab test reports for one report type, and lets the user open,
 * add or delete them. newInstance stores the type in the arguments. initView reads that type,
 * wires the list, adapter and refresh layout, and sends every click back to this class. initData
 * posts the type to the report-list endpoint and gives only non-empty results to the adapter. A
 * pull, two bus actions and a successful delete all rerun initData, and a tap routes by item type
 * to a details screen or an unfinished-report screen.
 */
package com.galmelix.dhealth.v4.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.foodplan.AddPhotoReportFragment;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.v4.adapter.MedicalVryReportAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter's click, child-click and long-click callbacks all come back to this class, so each
 * handler reads its row from the adapter's current data by position.
 */
public class VerifyReportFragment extends BaseMvpFragment implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private RecyclerView recy_medical;
    private SmartRefreshLayout smart_refresh;
    private Toolbar toolbar;
    private TextView tv_title, tv_addcamera;
    private MedicalVryReportAdapter mpadapter;
    /**
     * Replaced by a fresh list on every initData call, and the adapter only receives it when a
     * response carries rows.
     */
    private List<MultiItemEntity> healthHabitBeans;
    /**
     * Report type taken from the arguments and sent as a string in every list request, so 3
     * becomes "3".
     */
    private int type;
    public static VerifyReportFragment newInstance(int type) {
        VerifyReportFragment healthyHabitFragment = new VerifyReportFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        healthyHabitFragment.setArguments(bundle);
        return healthyHabitFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verifycheck_report;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        type = getArguments().getInt("type");
        // Resets the stored family report code to an empty string each time this view is built.
        SpUtils.put("family_report_code","");
        toolbar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_addcamera = findViewById(R.id.tv_addcamera);
        smart_refresh = findViewById(R.id.smart_refresh);
        tv_title.setText("检验报告");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.finish();
            }
        });
        recy_medical = findViewById(R.id.recy_medical);
        tv_addcamera.setOnClickListener(this);
        recy_medical.setLayoutManager(new LinearLayoutManager(_mActivity));
        mpadapter = new MedicalVryReportAdapter(healthHabitBeans);
        // Inflated with attachToRoot false so only the adapter places it, and the adapter shows it
        // while its data has no rows.
        View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy_medical.getParent(), false);
        mpadapter.setEmptyView(notDataView);
        mpadapter.setOnItemChildClickListener(this);
        mpadapter.setOnItemClickListener(this);
        mpadapter.setOnItemLongClickListener(this);
        recy_medical.setAdapter(mpadapter);
        // A pull reruns the whole load, and finishRefresh in the request's onFinish ends the
        // spinner.
        smart_refresh.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }

        });
    }

    @Override
    protected void initData() {
        // A new list per call means a reload does not append to the rows already shown, and the
        // old list stays in the adapter until a non-empty response replaces it.
        healthHabitBeans = new ArrayList<>();
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://api.report.example/");
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("type",""+type);
        hashMap.put("version","4.0.6");
        String json = new Gson().toJson(hashMap);
        // The map is sent as a JSON body, so type 2 goes out as the string "2" next to the fixed
        // version field.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        // Bound through the project's lifecycle helper, unlike the delete request below, which
        // only applies schedulers.
        mIdeaApiService.getReportList(body).compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MedicalReportBean>> response) {
                        // An empty list changes nothing on screen and posts no events, so a
                        // deleted last row stays gone only because onItemLongClick already removed
                        // it locally.
                        if (response.getData().size() > 0) {
                            healthHabitBeans.addAll(response.getData());
                            mpadapter.setNewData(healthHabitBeans);
                            // These two bus events go out only after a non-empty load, one after
                            // the other.
                            EventBusUtils.post(new Event("event_h5_torefresh"));
                            EventBusUtils.post(new Event("event_report_todata"));
                        }
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // Stops the refresh animation when the observer finishes, including loads
                        // started by events or deletes rather than by a pull.
                        smart_refresh.finishRefresh();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_addcamera:
                // Opens the photo-report screen with mode 1, and this list reloads later only
                // through a bus event or a pull.
                start(AddPhotoReportFragment.newInstance(1));
                break;

        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Both handled actions lead to the same reload and any other action is ignored; equals is
     * called on the action, so the event must carry a non-null action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataReport(Event event) {
        if (event.getAction().equals("event_refresh_report")) {
            initData();
        } else if (event.getAction().equals("event_closefragment")) {
            initData();
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Position indexes the rows the adapter shows, which a reload replaces only when it brings
        // rows.
        MedicalReportBean medicalReportBean = (MedicalReportBean) baseQuickAdapter.getData().get(position);
        // The id is read before the dialog opens, so the delete request targets this report even
        // if the list reloads in the meantime.
        int id = medicalReportBean.getId();
        new DialogBuilder(_mActivity).setTitle("确认删除该条记录?").setRightButton("确认", new DialogBuilder.OnTextClickListener() {
            @Override
            public void onClick(String value) {
                // The row is removed from the adapter before the server confirms, using the
                // position captured at long-press time, and the reload after success then brings
                // the list back in line with the server.
                mpadapter.getData().remove(position);
                mpadapter.notifyDataSetChanged();
                DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://api.report.example/");

                // The id is sent as a string, and only success is handled here, so after a failed
                // delete the row stays hidden until the next reload.
                mIdeaApiService.deleteReport(""+id).compose(RxLifecycleUtils.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse basicResponse) {
                                ToastUtils.show("删除成功");
                                initData();
                            }
                        });
            }
        }).setLeftButton("取消", null).show();
        // Returning true consumes the long press, so the item click handler does not also run.
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        MedicalReportBean medicalReportBean = (MedicalReportBean) baseQuickAdapter.getData().get(position);
        // Item types 0 and 2 open the unfinished-report screen with that type as its mode, 1 opens
        // details by id, and any other type does nothing.
        switch (medicalReportBean.getItemType()){
            case 0:
                start(ReportVyUnfinishFragment.newInstance(medicalReportBean.getId(),medicalReportBean,0));
                break;
            case 1://进入详情页
                start(VerifyReportDetailsFragment.newInstance(medicalReportBean.getId()));
                break;
            case 2:
                start(ReportVyUnfinishFragment.newInstance(medicalReportBean.getId(),medicalReportBean,2));
                break;
            default:
                break;
        }
    }
}
