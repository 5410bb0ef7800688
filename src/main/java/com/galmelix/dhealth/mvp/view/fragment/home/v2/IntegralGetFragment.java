/*
 * Shows the user's point total, a list of point missions and the point cost of two exchange items,
 * and reloads all three whenever the fragment resumes or is shown again. loadPoints fills the
 * total label and loadIntegralList fills the mission adapter and the two cost labels, each from
 * its own request. Taps on the screen open record and exchange screens or slide the list panel up
 * and down using the shared expanded flag. EventBus events carrying an IntegerGetBean either open
 * the page for a mission, claim a mission's points and then reload the list, or just reload the
 * list.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.IntegerGetBean;
import com.galmelix.dhealth.data.bean.IntegerdatatBean;
import com.galmelix.dhealth.foodplan.EChartDetailsFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.HumanEncyclopediaActivity;
import com.galmelix.dhealth.mvp.view.activity.VitalityRecordActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CameraWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity;
import com.galmelix.dhealth.mvp.view.adapter.IntegeralGetAdapter;
import com.galmelix.dhealth.mvp.view.fragment.my.VitalityRecordFragment;
import com.galmelix.dhealth.utils.NumberAnimUtils;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.umeng.analytics.MobclickAgent;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxTransformers;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntegralGetFragment extends BaseMvpFragment implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new empty list at the start of each list load, then by the server's list once
     * the missions request succeeds.
     */
    private List<IntegerGetBean> dataList;
    private IntegeralGetAdapter adapter;
    private TextView pointText,bodyPointText,reportPointText;
    private ImageView recordIcon;
    private RelativeLayout integralListLayout;
    private ImageView arrowIcon;
    private LinearLayout pushLayout;
    private TextView reportExchangeText,humanExchangeText,allText;
    /**
     * True while the list panel sits at translationY 0; the header tap reads it to choose the
     * direction and then flips it.
     */
    private boolean expanded=true;

    public static IntegralGetFragment newInstance() {
        IntegralGetFragment healthyDataFragment = new IntegralGetFragment();
        return healthyDataFragment;

    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acticity_integeral_get;
    }

    @Override
    protected void initView() {
        bindViews();

    }

    @Override
    protected void initData() {


    }

    /**
     * Looks up every view and wires the click listeners; the load methods and event handlers write
     * into these fields, so they rely on this having run first.
     */
    private void bindViews() {
        recyclerView=(RecyclerView)findViewById(R.id.recy_activie);
        integralListLayout=(RelativeLayout)findViewById(R.id.rl_integerallist);
        recordIcon=(ImageView)findViewById(R.id.iv_integeral_record);
        pointText=(TextView)findViewById(R.id.tv_ingertal);
        bodyPointText=(TextView)findViewById(R.id.tv_body_point);
        reportPointText=(TextView)findViewById(R.id.tv_rerport_point);
        reportExchangeText=(TextView)findViewById(R.id.tv_exchange_report);
        humanExchangeText=(TextView)findViewById(R.id.tv_exchange_human);
        allText=(TextView)findViewById(R.id.tv_all);
        pushLayout=(LinearLayout)findViewById(R.id.rl_hetitile);
        arrowIcon=(ImageView)findViewById(R.id.iv_integerral) ;
        toolbar=(Toolbar)findViewById(R.id.toolbar);
       // The toolbar's back arrow pops this fragment off the fragment stack.
       toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter=new IntegeralGetAdapter();
        recyclerView.setAdapter(adapter);
        recordIcon.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        reportExchangeText.setOnClickListener(this);
        humanExchangeText.setOnClickListener(this);
        allText.setOnClickListener(this);

    }
    /**
     * Sends two independent requests whose replies may arrive in either order. The missions reply
     * replaces the adapter's data, and the commodities reply sets the two cost labels. The adapter
     * keeps showing its previous items until the missions request succeeds.
     */
    private void loadIntegralList(){

        dataList=new ArrayList<>();
        HealthDataManager.getService().listMissions()
                .compose(RxTransformers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<IntegerGetBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<IntegerGetBean>> response) {
               dataList=response.getData();
               adapter.setNewData(dataList);
            }
        });
        HealthDataManager.getService().listPointCommodities().compose(RxTransformers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<IntegerdatatBean>>>() {
            @Override
            public void onSuccess(BasicResponse<List<IntegerdatatBean>> response) {
                List<IntegerdatatBean> beanList=response.getData();
                // Only entries of type "0" and "1" are used; other types are skipped, and if two
                // entries share a type the later one's text wins.
                for (int i=0;i<beanList.size();i++){
                    IntegerdatatBean bean= beanList.get(i);
                    if("0".equals(bean.getType())){
                        // For example, an entry with type "0" and point 50 shows "50" followed by
                        // the fixed suffix in the body label.
                        bodyPointText.setText(bean.getPoint()+"活力值");
                    }
                    if("1".equals(bean.getType())){
                        reportPointText.setText(bean.getPoint()+"活力值");
                    }

                }
            }
        });
    }
    /**
     * Binds the request to this view through applySchedulersForView and casts the response data to
     * String. The event handler later parses this label as a number.
     */
    private void  loadPoints(){
        HealthDataManager.getService().getTotalPoints().compose(RxTransformers.applySchedulersForView(this)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                String point=(String) response.getData();
                pointText.setText(point);
            }
        });
    }

    @Override
    public void onClick(View v) {
      int id = v.getId();
        switch(id){
            case R.id.iv_integeral_record:
                startActivity(new Intent(_mActivity,VitalityRecordActivity.class));
                break;
            case R.id.rl_hetitile:
                // Slides the panel 200 pixels down and swaps the arrow icon when it is expanded,
                // and slides it back to 0 otherwise. Each animation runs for 500 ms from wherever
                // the panel currently is.
                if(expanded){
                    arrowIcon.setImageResource(R.drawable.integera_push);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(integralListLayout,"translationY",200);
                    animator.setDuration(500);
                    animator.start();


                }else{
                    arrowIcon.setImageResource(R.drawable.integera_pull);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(integralListLayout,"translationY",0);
                    animator.setDuration(500);
                    animator.start();

                }
                // The flag flips as soon as the animation starts, not when it ends, so a second
                // tap mid-slide reverses from the current position.
                expanded=!expanded;
                break;
            case R.id.tv_all:
                start(VitalityRecordFragment.newInstance());
                break;
            case R.id.tv_exchange_report:
                // Records an analytics event before opening the report-reading screen, which gets
                // a null argument.
                MobclickAgent.onEvent(_mActivity, "app_FW_baogaojiedu");
                start(ExpertInterpretFragment.newInstance(null));

                break;
            case R.id.tv_exchange_human:
                Intent intent=new Intent(_mActivity, HumanEncyclopediaActivity.class);
                // Asks the encyclopedia screen to open at position 0.
                intent.putExtra("vphuman_position",0);
                startActivity(intent);
                break;
        }

    }

    /**
     * Returning true registers this fragment with EventBus, which is what lets onSubscribe receive
     * events.
     */
    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * The event data is cast to IntegerGetBean before the action is checked, so every event
     * reaching this handler must carry an IntegerGetBean or null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribe(Event event) {
        IntegerGetBean integerGetBean =(IntegerGetBean) event.getData();
        switch (event.getAction()) {
            case "event_notify_integeral_tocomplete":
                String code= integerGetBean.getCode();
                // Each listed mission code opens its own page, and a code not listed here does
                // nothing. Most open a chart fragment that gets a page address with the user's ut
                // value appended, a colour and a title.
                switch (code){
                    case "MP002":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/steps?ut=" + UserManager.getUser().getUt() ,"#febc5c","步数"));
                        break;
                    case "MP019":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/heart?ut=" + UserManager.getUser().getUt() ,"#febc5c","心率"));

                        break;
                    case "MP018":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/hip?ut=" + UserManager.getUser().getUt() ,"#febc5c","臀围"));
                        break;
                    case "MP016":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/waist?ut=" + UserManager.getUser().getUt() ,"#febc5c","腰围"));
                        break;
                    case "MP015":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/chest?ut=" + UserManager.getUser().getUt() ,"#febc5c","胸围"));
                        break;

                    case "MP014":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/sleep?ut=" + UserManager.getUser().getUt() ,"#8BA5F0","睡眠"));

                         break;
                    case "MP013":
                       start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/detail3New?ut=" + UserManager.getUser().getUt() ,"#8BA5F0","血糖"));
                        break;
                    case "MP012":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/temp?ut=" + UserManager.getUser().getUt() ,"#8BA5F0","体温"));
                        break;

                    case "MP011":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/detail2New?ut=" + UserManager.getUser().getUt() ,"#41C8FF","血压"));

                        break;
                    case "MP010":
                        start(EChartDetailsFragment.newInstance("https://health-app.example/html/app-front/weight?ut=" + UserManager.getUser().getUt() ,"#41C8FF","体重"));
                        break;
                    // Opens the shared web view with an empty title and the shop page for this
                    // user.
                    case "MP008":

                        Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
                        intent.putExtra("commonwebview_title","");
                        intent.putExtra("commonwebview_url", "https://health-app.example/html/app-front/shopList?ut=" + UserManager.getUser().getUt());
                        startActivity(intent);

                        break;
                    case "MP009":
                        Intent intent2 = new Intent(_mActivity, CameraWebViewActivity.class);
                        // The user name is URI-encoded so that spaces or non-ASCII characters
                        // cannot break the query string; ut is appended as it is.
                        String url="https://health-app.example/html/app-front/posturePhoto?ut=" + UserManager.getUser().getUt() + "&name=" + Uri.encode(UserManager.getUser().getName());
                        intent2.putExtra("weburl",url );
                        startActivity(intent2);

                        break;
                    case "MP003":
                        start(com.galmelix.dhealth.foodplan.MedicalReportFragment.newInstance());
                        break;
                    case "MP005":
                        Intent csiIntent=new Intent(_mActivity, HealthAssessmentWebActivity.class);
                        startActivity(csiIntent);
                        break;
                }
                break;
            case "event_notify_integeral":
                // Counts the shown total up from its current text. For example, a label reading
                // "120" and a mission worth 30 animates from 120 to 150. The label must hold a
                // number for Double.valueOf to parse it.
                double home_num = Double.valueOf(pointText.getText().toString());
                NumberAnimUtils.animateNumber(pointText, home_num,  home_num+ Integer.valueOf(integerGetBean.getPoint()));

                // The shown total rises before the server confirms the claim. Only after the claim
                // succeeds is the mission list fetched again and "event_notify_getmissionpoint"
                // posted for other listeners. If the claim fails, the raised total stays until
                // loadPoints next runs.
                HealthDataManager.getService().claimMissionPoint(integerGetBean.getUserMissionId())
                        .compose(RxTransformers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {

                        HealthDataManager.getService().listMissions()
                                .compose(RxTransformers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse<List<IntegerGetBean>>>() {
                            @Override
                            public void onSuccess(BasicResponse<List<IntegerGetBean>> response) {
                                List<IntegerGetBean> integerGetlist = response.getData();
                                adapter.setNewData(integerGetlist);
                                EventBusUtils.post(new Event("event_notify_getmissionpoint"));
                            }
                        });

                    }
                });
                break;

            // Reloads the missions and cost labels but leaves the total as it is.
            case "event_notify_integerallist":
                loadIntegralList();
                break;
        }
    }

    /**
     * Fragments toggled with hide and show do not pass through onResume, so showing the fragment
     * again reloads the total and the list here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            Log.d("onHiddenChanged", "hide");

        } else {
            Log.d("onHiddenChanged", "show");
            loadPoints();
            loadIntegralList();
        }
    }

    /**
     * Reloads the total and the list on every resume, including the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPoints();
        loadIntegralList();
        Log.d("onHiddenChanged", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("onHiddenChanged", "onPause");


    }
}
