/*
 * Lists medical reports that can be picked, lets the user switch family member with a horizontal
 * carousel, and returns the tapped report to another screen. initView builds both lists and their
 * listeners. initData fetches the reports, keeps only those with status "1" and no interpret
 * status, and hands them to the adapter. initData runs again on pull-to-refresh and each time the
 * carousel settles on a new member. Tapping a report posts it on EventBus under
 * "event_selectreport" and pops this fragment.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.mvp.view.adapter.FamilyMemberAdapter;
import com.galmelix.dhealth.mvp.view.adapter.MedicalReportAdapter;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.GalleryLayoutManager;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxTransformers;
import com.vellanor.common.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MedicalReportFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {


    /**
     * Starts as the list passed in the arguments, or an empty list without arguments, and is
     * replaced with a fresh list on every initData.
     */
    private List<MultiItemEntity> reportList;
    private Toolbar toolbar;
    private TextView titleText;
    private RecyclerView recyclerView;
    private MedicalReportAdapter reportAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView familyRecyclerView;
    private FamilyMemberAdapter familyAdapter;
    /**
     * Set to true when a drag starts and cleared on the first idle state after it, so each drag
     * selects at most one family member. Settling after a fling does not reset it.
     */
    private boolean canSelect=true;
    private View bgView;

    public static  MedicalReportFragment newInstance() {

        MedicalReportFragment medicalReportFragment= new MedicalReportFragment();
        return medicalReportFragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medical_canread_report;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // The arguments hold a serialized list under "healthHabitBeans", and the unchecked cast
        // takes it as a list of MultiItemEntity.
        reportList=getArguments()!=null?(List<MultiItemEntity>)getArguments().getSerializable("healthHabitBeans"):new ArrayList<MultiItemEntity>();

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        titleText=(TextView)findViewById(R.id.tv_title);
        titleText.setText("体检报告");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });


        recyclerView=(RecyclerView)findViewById(R.id.recy_medical);
        bgView=(View)findViewById(R.id.view_bg);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        reportAdapter=new MedicalReportAdapter(reportList);
        // The empty view is shown whenever the report adapter has no items, for example while the
        // first load is still running.
        View notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        reportAdapter.setEmptyView(notDataView);
        reportAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(reportAdapter);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.smart_refresh);
        familyRecyclerView = (RecyclerView)findViewById(R.id.recy_family);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reruns the whole report load, and that load's onFinish closes
                // the refresh indicator.
                initData();

            }
        });
        // Swallows clicks on the background view
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
       familyRecyclerView.setLayoutManager(new GalleryLayoutManager());
       familyAdapter=new FamilyMemberAdapter();

        // Half the screen width, which is the horizontal centre in the screen coordinates that
        // getLocationOnScreen returns.
        final int width = AppUtils.getScreenWidth((Context) _mActivity)/2;

        familyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState ==RecyclerView.SCROLL_STATE_IDLE) {

                    Log.d("scroll", "SCROLL_STATE_IDLE");

                    if(canSelect==true){
                        canSelect=false;

                        // Measures each visible child's distance from the centre using its left
                        // edge. With a 1080-pixel screen, width is 540. Children whose left edges
                        // are at 100, 420 and 760 give 440, 120 and 220, so the second child wins.
                        List<Integer> list = new ArrayList<Integer>();

                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View child = recyclerView.getChildAt(i);
                            int[] location = new int[2];
                            child.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                            Log.e("x,y", location[0] + ":" + location[1]);

                            int xi = Math.abs(location[0] - width);//获取相对坐标并取绝对值

                            list.add(xi);
                        }
                        int min = Collections.min(list);// 获取最小值

                        // On a tie the first visible child with the smallest distance wins, and
                        // the return stops any further selection.
                        for (int i = 0; i < list.size(); i++) {


                            Integer integer = list.get(i);
                            int xi = integer.intValue();

                            if (xi == min) {
                                View child = recyclerView.getChildAt(i);

                                // Converts the visible-child index into an adapter position,
                                // because getItem indexes the adapter's data and not the on-screen
                                // children.
                                int postiton =recyclerView.getChildAdapterPosition(child);
                                SelectedRoleBean roleBean=(SelectedRoleBean)familyAdapter.getItem(postiton);

                                  // Saves the chosen member's code under "family_report_code" and
                                  // then reloads the report list.
                                  SpUtils.put("family_report_code",roleBean.getCode());
                                  initData();
                                return;
                            }


                        }
                    }

                }
                if (newState ==RecyclerView.SCROLL_STATE_SETTLING)
                    Log.d("scroll", "SCROLL_STATE_SETTLING");
                if(newState ==RecyclerView.SCROLL_STATE_DRAGGING){
                    Log.d("scroll", "SCROLL_STATE_DRAGGING");
                    canSelect=true;

                }
            }
        });
        // The LinearSnapHelper attached below makes a fling come to rest with a child centred, and
        // the idle handler above then picks that child.
        familyRecyclerView.setAdapter(familyAdapter);

        //设置第一个顶部到中间
        new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(familyRecyclerView);


    }

    /**
     * Sends a JSON body with type "0" and a version string through a service built for the base
     * address on each call. applySchedulersForPage ties the request to this page.
     */
    @Override
    protected void initData() {
        // A fresh list is filled on each load. The adapter is given this list once the load
        // succeeds.
        reportList=new ArrayList<>();
        DhealthApiService mIdeaApiService= IdeaApi.getApiService(DhealthApiService.class, "https://health-app.example/");
        HashMap<String,Object> hashMap=new HashMap<>();

        hashMap.put("type","0");
        hashMap.put("version","4.0.6");
        // Gson turns the map into a JSON object with two string fields, which is sent as an
        // application/json request body.
        String result = new Gson().toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        mIdeaApiService.getReportList(body) .compose(RxTransformers.applySchedulersForPage(this))
                .subscribe(new DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {
                           @Override
                           public void onSuccess(BasicResponse<List<MedicalReportBean>>  response) {

                               List<MedicalReportBean> helist= response.getData();
                               for(int i=0;i<helist.size();i++){
                                   MedicalReportBean medicalReportBean= helist.get(i);
                                   // Keeps a report only if its status equals "1" and its
                                   // interpret status is null. For example, status "1" with
                                   // interpret null is kept, and status "1" with interpret "0" is
                                   // dropped. getStatus must not return null here.
                                   if(medicalReportBean.getStatus().equals("1")&&medicalReportBean.getInterpretStatus()==null){
                                       reportList.add(medicalReportBean);
                                   }

                               }
                               // Replaces the adapter's data with the filtered list, which can
                               // leave the empty view showing.
                               reportAdapter.setNewData(reportList);


                           }
                        // Closes the pull-to-refresh indicator that the refresh listener or a
                        // carousel reload may have started.
                        @Override
                        public void onFinish(Throwable throwable) {
                            super.onFinish(throwable);
                            refreshLayout.finishRefresh();
                        }
                       });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the adapter's current data, so every entry
        // must be a MedicalReportBean.
        MedicalReportBean reportBean=(MedicalReportBean) adapter.getItem(position);

        // The receiving screen gets the chosen report as the event's data, and the pop that
        // follows closes this picker.
        EventBusUtils.post(new Event("event_selectreport",reportBean));
        pop();
    }
}
