/*
 * Shows medical-record reports in a pull-to-refresh list and sends add, tap and long-press actions
 * to other screens. initView first copies the stored "family_code" into "family_report_code", then
 * wires the adapter, empty view and refresh listener. initData posts {"type":"1"} to getReportList
 * and, on success, swaps in a fresh list. The list reloads on pull, on the "event_refresh_report"
 * bus event and after a delete succeeds. The adapter and every click handler share dataList by
 * position, and initData's callbacks use adapter and refreshLayout, so initView must run before
 * any load finishes.
 */
package com.galmelix.dhealth.foodplan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.mvp.view.adapter.MedicalDiseaseReportAdapter;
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
import com.umeng.analytics.MobclickAgent;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.SpUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MedicalDiseaseReportFragment extends BaseMvpFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    /**
     * Rows the adapter shows and the click handlers index by position. Each successful load
     * replaces it with a new list instead of changing it in place.
     */
    private List<MultiItemEntity> dataList;
    private MedicalDiseaseReportAdapter adapter;
    private Toolbar toolbar;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;


    /**
     * Sets no arguments, so nothing is read back from a bundle later.
     */
    public static MedicalDiseaseReportFragment newInstance() {
        MedicalDiseaseReportFragment fragment = new MedicalDiseaseReportFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_diseasereport;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: the fragment makes its network calls directly in initData and the
        // long-press handler.
        return null;
    }

    @Override
    protected void initView() {
        //将报告使用的家属编码同步为当前的家属编码
        String oldcode= (String) SpUtils.get("family_code","");
        // The copy sits under its own key so the report screens opened from here read the member
        // chosen now; MedicalReportFragment clears or overwrites the same key. With no stored
        // family code, the empty-string default is copied.
        SpUtils.put("family_report_code",oldcode);

        // Created before the adapter at the next steps, so the adapter and the click handlers
        // start with an empty list.
        dataList =new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        refreshLayout = findViewById(R.id.smart_refresh);
        titleView.setText("病历报告");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        TextView tv_addreport=findViewById(R.id.tv_addreport);
        recyclerView=findViewById(R.id.recy_medical);
        tv_addreport.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter = new MedicalDiseaseReportAdapter(dataList);
        // Inflated against the recycler's parent for layout params but not attached (false); the
        // adapter shows it while the list has no rows.
        View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(notDataView);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        // A pull reruns the full load; the spinner is stopped in initData's onFinish, not here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // A local list filled only on success, so a failed request leaves the current rows
        // untouched.
        final List<MultiItemEntity> newList =new ArrayList<>();
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-service.example/");
        HashMap<String, Object> hashMap = new HashMap<>();
        // MedicalReportFragment calls the same getReportList with type "0" plus a version field;
        // this body carries only type "1".
        hashMap.put("type", "1");
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        mIdeaApiService.getReportList(body)
                .compose(RxLifecycleUtils.bindToLifecycle(MedicalDiseaseReportFragment.this))
                .subscribe(new DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MedicalReportBean>> response) {
                        // Rows keep the order the response gives; nothing is sorted or merged with
                        // the old list.
                        newList.addAll(response.getData());
                        dataList = newList;
                        adapter.setNewData(dataList);
                        // Posted after every successful load, empty or not, for whichever
                        // subscribers listen for this action.
                        EventBusUtils.post(new Event("event_refresh_qupoint"));
                    }

                    @Override
                    public void onFinish(Throwable throwable) {
                        super.onFinish(throwable);
                        // Stopped in the finish callback rather than onSuccess, so ending the
                        // refresh does not depend on the success branch.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_addreport://增加报告
                // The argument 1 matches this screen's report type; MedicalReportFragment's camera
                // button passes 0.
                start(AddPhotoReportFragment.newInstance(1));
                break;
        }
    }

    @Override
    protected boolean regEvent() {
        // Returning true registers the fragment on the event bus so updataReport receives posts.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updataReport(Event event) {
        // Only this action reloads; any other action is ignored here.
        if (event.getAction().equals("event_refresh_report")) {
            initData();
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes dataList, the list last given to setNewData, so the cast relies on
        // every row being a MedicalReportBean from getReportList.
        MedicalReportBean bean = (MedicalReportBean) dataList.get(position);
        // The id is read now, so the delete request targets this row even if the list is replaced
        // while the dialog is open.
        int reportId = bean.getId();
        new DialogBuilder(_mActivity).setTitle("确认删除该条记录?").setRightButton("确认", new DialogBuilder.OnTextClickListener() {
            @Override
            public void onClick(String val) {
                // The row is removed locally before the request, so it disappears at once; a
                // successful delete then reloads the server list.
                dataList.remove(bean);
                MedicalDiseaseReportFragment.this.adapter.notifyDataSetChanged();
                DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-service.example/");
                mIdeaApiService.deleteReport("" + reportId)
                        .compose(RxLifecycleUtils.bindToLifecycle(MedicalDiseaseReportFragment.this))
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse response) {
                                ToastUtils.show("删除成功");
                                initData();
                            }
                        });
            }
        }).setLeftButton("取消", null).show();

        // Returning true consumes the long press, so the confirmation dialog is the only response
        // to it.
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MedicalReportBean bean = (MedicalReportBean) dataList.get(position);
        MobclickAgent.onEvent(_mActivity, "app_JK_SJ_baogaoxinxi");
        // Routing by item type: 0 and 2 open UnfinishedReportFragment with the type passed
        // through, and 1 opens ReportDetailsFragment2. The second argument 1 or "1" matches this
        // list's type. Any other type does nothing.
        switch (bean.getItemType()){
            case 0:
                start(UnfinishedReportFragment.newInstance(bean.getId(), 1, 0));
                break;
            case 1:
                start(ReportDetailsFragment2.newInstance(bean.getId(), "1"));
                break;
            case 2:
                start(UnfinishedReportFragment.newInstance(bean.getId(), 1, 2));
                break;
        }
    }
}
