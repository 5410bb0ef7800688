/*
 * Shows the recognised items of one report grouped under panel headings, and lets the user correct
 * a single item's value through a dialog. initView reads the report id and type from the
 * arguments, builds the list with an empty-view message and places a MedicalServiceFragment in a
 * child container. initData then fetches the report detail and flattens its panels into the shared
 * items list the adapter displays. A child click opens the edit dialog for that entry; the dialog
 * sends the new value to the server, and once the server accepts it, writes the value into the
 * same item object and redisplays the list.
 */
package com.galmelix.dhealth.foodplan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.ReportDedtailsAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReportDetailsFragment2 extends BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Placeholder until initView reads the real id; initData sends whatever value is here, so
     * initView must run before it.
     */
    private long reportId = -1;
    private String reportType;
    /**
     * Flat list shared with the adapter: a header entry for each panel followed by that panel's
     * items; click positions index straight into it.
     */
    private List<MultiItemEntity> items = new ArrayList<>();
    private ReportDedtailsAdapter detailsAdapter;
    /**
     * Holds the most recently built edit dialog so its button listeners can dismiss it.
     */
    private AlertDialog dialog;

    public static ReportDetailsFragment2 newInstance(long reportId, String type) {
        Bundle bundle = new Bundle();
        bundle.putLong("reportId", reportId);
        bundle.putString("reporttype", type);
        ReportDetailsFragment2 reportDetailsFragment = new ReportDetailsFragment2();
        reportDetailsFragment.setArguments(bundle);
        return reportDetailsFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this screen calls the API directly.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_details;
    }

    @Override
    protected void initView() {

        reportId = getArguments().getLong("reportId");
        reportType = getArguments().getString("reporttype");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pop();
            }
        });

        RecyclerView recy_medical = (RecyclerView) findViewById(R.id.recy_medical);
        recy_medical.setLayoutManager(new LinearLayoutManager(_mActivity));
        detailsAdapter = new ReportDedtailsAdapter(items);
        detailsAdapter.setOnItemChildClickListener(this);
        View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recy_medical.getParent(), false);
        ((TextView) notDataView.findViewById(R.id.tv_nodataNotice)).setText("报告未识别完整，请检查提交报告的完整性");
        // Shown while the adapter has no entries, for example when the report comes back with no
        // panels.
        detailsAdapter.setEmptyView(notDataView);
        recy_medical.setAdapter(detailsAdapter);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace leaves exactly one child fragment in the fl_meservice container.
        ft.replace(R.id.fl_meservice, MedicalServiceFragment.newInstance(0));
        ft.commit();

    }

    @Override
    protected void initData() {
        // Builds an API service against the given base URL for this request; the subscription is
        // tied to this fragment's lifecycle.
        DhealthApiService mIdeaApiService = IdeaApi.getNewApiService(DhealthApiService.class, "https://health-api.example/");
        mIdeaApiService.getReportDetail(reportId, reportType).compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(new DefaultObserver<BasicResponse<ReportDetailsBean>>() {
            @Override
            public void onSuccess(BasicResponse<ReportDetailsBean> response) {
                ReportDetailsBean reportDetailsBean = response.getData();
                List<ReportDetailsBean.PanelListBean> listBeans = reportDetailsBean.getPanelList();
                // Flattens panels in order. Example: panel A with items a1, a2 and panel B with no
                // items give items = [header A, a1, a2, header B], with a2 marked as last.
                for (int i = 0; i < listBeans.size(); i++) {
                    ReportDetailsBean.PanelListBean bean = listBeans.get(i);
                    // Headers reuse the item class with type 1 and only a name, so every entry in
                    // items is an ItemListBean.
                    ReportDetailsBean.PanelListBean.ItemListBean bean1 = new ReportDetailsBean.PanelListBean.ItemListBean();
                    bean1.setName(bean.getName());
                    bean1.setType(1);
                    items.add(bean1);
                    List<ReportDetailsBean.PanelListBean.ItemListBean> listitems = bean.getItemList();
                    // Only the final item of a non-empty panel is flagged last; an empty panel
                    // adds just its header.
                    if (listitems.size() > 0) {
                        ReportDetailsBean.PanelListBean.ItemListBean bean2 = listitems.get(listitems.size() - 1);
                        bean2.setLast(true);
                    }
                    items.addAll(listitems);
                }
                // items already holds the new entries; setNewData hands that same list back to the
                // adapter so it redraws.
                detailsAdapter.setNewData(items);
            }
        });

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        // The cast holds because headers and items alike are ItemListBean, and position maps to
        // items because the adapter was built on this list.
        ReportDetailsBean.PanelListBean.ItemListBean bean = (ReportDetailsBean.PanelListBean.ItemListBean) items.get(position);
        showEditDialog(bean);
    }

    private void showEditDialog(ReportDetailsBean.PanelListBean.ItemListBean bean) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_addgroup, null);
        //取消
        TextView tv_groupcancle = dialogView.findViewById(R.id.tv_groupcancle);
        final EditText edt_gname = dialogView.findViewById(R.id.edt_gname);
        // Starts from the item's current value so the user edits it rather than retyping it.
        edt_gname.setText(bean.getValue());
        tv_groupcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        //保存
        TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is refused with a toast, and the dialog stays
                // open.
                if (TextUtils.isEmpty(edt_gname.getText().toString().trim())) {
                    ToastUtils.show("不能为空");
                    return;
                }
                final String gname = edt_gname.getText().toString().trim();
                dialog.dismiss();

                HashMap<String, Object> hashMap = new HashMap<>();
                // The id goes as a string and the value as trimmed text; an item with id 42 and
                // input " 5.6 " sends {"id":"42","value":"5.6"}.
                hashMap.put("id", "" + bean.getId());
                hashMap.put("value", gname);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));

                // Bound until the fragment is destroyed, so the reply can still update the list
                // after the dialog has closed.
                HealthDataManager.getService().updateReportItem(body)
                        .compose(RxLifecycleUtils.bindUntilDestroy(ReportDetailsFragment2.this))
                        .subscribe(new DefaultObserver<BasicResponse>() {

                            @Override
                            public void onSuccess(BasicResponse response) {
                                ToastUtils.show("修改成功");
                                // The local item changes only after the server accepts the update;
                                // a failed request leaves the old value on screen.
                                bean.setValue(gname);
                               detailsAdapter.setNewData(items);
                            }
                        });
            }
        });
        // Each call builds a new dialog and overwrites the field that the cancel and save
        // listeners dismiss.
        dialog = new AlertDialog.Builder(_mActivity).setView(dialogView).create();
        dialog.show();
    }
}
