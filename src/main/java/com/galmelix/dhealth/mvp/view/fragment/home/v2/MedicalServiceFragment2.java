/*
 * Drives a home-screen service page: it binds its views, embeds a child fragment, and in initData
 * fixes the meal slot and today's weekday name once, then starts four independent network loads
 * (habit summary, weekly sport plan, banner list, daily diet). Each load's success callback fills
 * its own section of the layout. Callbacks share state through fields: foodPlanMeal is written by
 * both diet requests and read when the food plan screen is opened, weekBeans is built by the sport
 * callback and read by the week list's click handler, and user is captured by loadFoodPlan and
 * reused by changeDiet. Event-bus actions re-run selected loads, and clicks either open other
 * screens or request a new diet set.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodMealv3Bean;
import com.galmelix.dhealth.data.bean.FoodPlanBean;
import com.galmelix.dhealth.data.bean.FoodPlanMealBean;
import com.galmelix.dhealth.data.bean.FoundBean;
import com.galmelix.dhealth.data.bean.HabitBean;
import com.galmelix.dhealth.data.bean.Healthy_HabitSumBean;
import com.galmelix.dhealth.data.bean.SportResultBeanNew;
import com.galmelix.dhealth.data.bean.WeekBean;
import com.galmelix.dhealth.mvp.view.activity.Activity_FoodPlan;
import com.galmelix.dhealth.mvp.view.activity.HealthyHabitActivity;
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity;
import com.galmelix.dhealth.mvp.view.adapter.Recy_FoodAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.SportPlanExplainAdapter;
import com.galmelix.dhealth.mvp.view.adapter.v2.WeekAdapter;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.network.api.SscApiServiceProvider;
import com.galmelix.dhealth.utils.AgeUtils;
import com.galmelix.dhealth.utils.CommonUtils;
import com.galmelix.dhealth.utils.GlideImageLoader;
import com.galmelix.dhealth.utils.WeekDayUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 医疗服务Fragment
 *
 */
public class MedicalServiceFragment2 extends BaseMvpFragment implements OnBannerListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView foodRecycler;
    private Recy_FoodAdapter foodAdapter;
    /**
     * Banner entries from the last banner response; OnBannerClick indexes into this list with the
     * clicked position, so it must stay in the same order as the image URLs handed to the banner.
     */
    private List<FoundBean> bannerItems;

    private Banner bannerView;

    private TextView adviceFoodText;

    private TextView spendEnergyText;

    public static MedicalServiceFragment2 newInstance() {
        MedicalServiceFragment2 audioFragment = new MedicalServiceFragment2();
        return audioFragment;
    }

    /**
     * No presenter is used; every request is made directly from this fragment.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.service_fragment;
    }

    private RecyclerView weekRecycler;

    private WeekAdapter weekAdapter;

    private RecyclerView sportPlanRecycler;

    private ImageView cupWaterIcon;

    private ImageView sleepRabbitIcon;

    private TextView energyText;

    private RelativeLayout readReportLayout;

    private RelativeLayout sportLayout;

    private LinearLayout restLayout;

    private TextView sportContentText;

    private TextView sportTimeText;


    private TextView waterStatusText;

    private TextView sleepStatusText;

    private TextView sportHeartText;

    private TextView sportHeatText;

    @Override
    protected void initView() {
        bannerView = findViewById(R.id.home_vp);
        bannerView.setIndicatorGravity(BannerConfig.CENTER);
        foodRecycler = findViewById(R.id.recy_food);

        adviceFoodText = findViewById(R.id.tv_advice_food);
        spendEnergyText = findViewById(R.id.tv_spengerny);
        weekRecycler = findViewById(R.id.recy_weekSport);
        sportPlanRecycler = findViewById(R.id.recy_sport_plan);

        energyText = findViewById(R.id.tv_engergy);
        cupWaterIcon = findViewById(R.id.iv_cupwater);
        sleepRabbitIcon = findViewById(R.id.iv_sleeprabit);
        readReportLayout = findViewById(R.id.rl_read_report);

        sportContentText = findViewById(R.id.tv_sportContent);
        sportLayout = findViewById(R.id.rl_sport);
        restLayout = findViewById(R.id.ll_rest);

        sportTimeText = findViewById(R.id.tv_sportTime);
        sportHeartText = findViewById(R.id.tv_sportHeart);
        rabitClickLayout = findViewById(R.id.rl_rabit_click);
        sleepClickLayout = findViewById(R.id.rl_sleep_click);
        sportHeatText = findViewById(R.id.tv_sportHeat);
        //状态文字
        waterStatusText = findViewById(R.id.tv_water_status);
        sleepStatusText = findViewById(R.id.tv_sleep_status);

        RelativeLayout rl_tofood = findViewById(R.id.rl_tofood);
        LinearLayout ll_changge = findViewById(R.id.ll_changge);

        RelativeLayout rl_torabit = findViewById(R.id.rl_torabit);
        rl_torabit.setOnClickListener(this);
        ll_changge.setOnClickListener(this);
        rl_tofood.setOnClickListener(this);
        rabitClickLayout.setOnClickListener(this);
        sleepClickLayout.setOnClickListener(this);


        readReportLayout.setOnClickListener(this);


        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Embeds a second service fragment, built with argument 0, in the fl_meservice container,
        // so this page shows that fragment's content alongside its own.
        ft.replace(R.id.fl_meservice, MedicalServiceFragment.newInstance(0));
        ft.commit();

        // The week strip is horizontal and starts empty; it gets its seven day entries only when
        // showSportPlan runs, so item clicks cannot arrive before weekBeans exists.
        weekRecycler.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        weekAdapter = new WeekAdapter();
        weekAdapter.setOnItemClickListener(this);
        weekRecycler.setAdapter(weekAdapter);

    }

    /**
     * Re-runs only the loads affected by each action. A head-image change or a family-member
     * switch refreshes both diet and sport, because the diet request is built from the current
     * user's profile. The member switch also refreshes habits. Unknown actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(Event event) {
        switch (event.getAction()) {
            case "event_refresh_habit_service":
                loadHabitSummary();

                break;
            case "event_refresh_food_service":
                loadFoodPlan();
                break;
            case "event_refresh_food":
                loadFoodPlan();
                break;
            case "refreshHeadImage":
                //头像更改后，重新加载饮食建议
                loadFoodPlan();
                loadSportPlan();
                break;

            //切换成员
            case "event_familychanged":
                loadFoodPlan();
                loadSportPlan();
                loadHabitSummary();
                break;

        }

    }



    /**
     * The callback only updates views, so the request is tied to the fragment lifecycle to keep
     * the callback from running against a destroyed view.
     */
    private void loadHabitSummary() {
        HealthDataManager.getService().listHabits().compose(RxLifecycleUtils.attachLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<Healthy_HabitSumBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<Healthy_HabitSumBean> response) {
                        Healthy_HabitSumBean healthy_habitSumBean = response.getData();
                        showHabitStatus(healthy_habitSumBean);

                    }
                });
    }

    /**
     * Scans every habit in the summary. Entries with code habit01 drive the water cup text and
     * icon, and entries with code habit02 drive the sleep rabbit text and icon. Other codes are
     * skipped, and an empty list leaves both sections as they were. When two entries share a code,
     * the later one wins.
     */
    private void showHabitStatus(Healthy_HabitSumBean weekRabitBean) {
        List<HabitBean> habitBeans = weekRabitBean.getUserHabitList();
        if (habitBeans.size() > 0) {
            for (int i = 0; i < habitBeans.size(); i++) {
                HabitBean habitBean = habitBeans.get(i);
                if (habitBean.getHabitCode().equals("habit01")) {
                    //说名今天已坚持
                    if (habitBean.getIsCheck().equals("1")) {
                        waterStatusText.setText("已坚持" + habitBean.getCount() + "天");
                        cupWaterIcon.setImageResource(R.drawable.cup_water_blue);
                    } else {
                        //未坚持
                        waterStatusText.setText("今日未打卡");
                        cupWaterIcon.setImageResource(R.drawable.cup_water_gray);
                    }

                }
                if (habitBean.getHabitCode().equals("habit02")) {
                    //说名今天已坚持
                    if (habitBean.getIsCheck().equals("1")) {
                        sleepStatusText.setText("已坚持" + habitBean.getCount() + "天");

                        sleepRabbitIcon.setImageResource(R.drawable.sleep_rabit_blue);
                    } else {
                        sleepStatusText.setText("今日未打卡");
                        sleepRabbitIcon.setImageResource(R.drawable.sleep_rabit_gray);
                    }
                }

            }
        }
    }

    /**
     * 显示运动处方
     *
     * @param sportResultBeanNew
     */
    private void showSportPlan(SportResultBeanNew sportResultBeanNew) {
        // The list is rebuilt from scratch on every call. Its index i (0 to 6, Sunday first)
        // matches the day number the server puts in the frequency list, and status is "1" for a
        // training day and "0" for a rest day. For example, a frequency of [1, 3, 5] gives the
        // statuses 0,1,0,1,0,1,0.
        weekBeans = new ArrayList<>();
        List<Integer> listDays = sportResultBeanNew.getResult().getFrequence();
        if (listDays.contains(0)) {
            WeekBean weekBean1 = new WeekBean("日", "1", false);
            weekBeans.add(weekBean1);
        } else {
            WeekBean weekBean1 = new WeekBean("日", "0", false);
            weekBeans.add(weekBean1);
        }


        if (listDays.contains(1)) {
            WeekBean weekBean1 = new WeekBean("一", "1", false);
            weekBeans.add(weekBean1);
        } else {
            WeekBean weekBean1 = new WeekBean("一", "0", false);
            weekBeans.add(weekBean1);
        }

        if (listDays.contains(2)) {
            WeekBean weekBean1 = new WeekBean("二", "1", false);
            weekBeans.add(weekBean1);
        } else {
            WeekBean weekBean1 = new WeekBean("二", "0", false);
            weekBeans.add(weekBean1);
        }

        if (listDays.contains(3)) {
            WeekBean weekBean1 = new WeekBean("三", "1", false);
            weekBeans.add(weekBean1);
        } else {
            WeekBean weekBean1 = new WeekBean("三", "0", false);
            weekBeans.add(weekBean1);
        }

        if (listDays.contains(4)) {
            WeekBean weekBean1 = new WeekBean("四", "1", false);
            weekBeans.add(weekBean1);
        } else {
            WeekBean weekBean1 = new WeekBean("四", "0", false);
            weekBeans.add(weekBean1);
        }

        if (listDays.contains(5)) {
            WeekBean weekBean1 = new WeekBean("五", "1", false);
            weekBeans.add(weekBean1);
        } else {
            WeekBean weekBean1 = new WeekBean("五", "0", false);
            weekBeans.add(weekBean1);
        }

        if (listDays.contains(6)) {
            WeekBean weekBean1 = new WeekBean("六", "1", false);
            weekBeans.add(weekBean1);
        } else {
            WeekBean weekBean1 = new WeekBean("六", "0", false);
            weekBeans.add(weekBean1);
        }

        // Pairs the date of each day from the utility with the bean at the same index. weekBeans
        // always has seven entries, so the utility list must not be longer than seven or get(i)
        // goes out of range.
        List<WeekDayUtils.WeekDay> listww = WeekDayUtils.getWeekDays();
        for (int i = 0; i < listww.size(); i++) {
            WeekBean weekBean = weekBeans.get(i);
            weekBean.setDay(listww.get(i).day);
        }


        // Today is found by prefixing the one-character label with 周 and comparing it with
        // todayWeekName. For example, label 三 becomes 周三. The cached name must use that exact
        // form, or no day is highlighted and the sport/rest panels keep their previous visibility.
        for (int i = 0; i < weekBeans.size(); i++) {
            WeekBean weekBean = weekBeans.get(i);
            if (("周" + weekBean.getDataName()).equals(todayWeekName)) {
                weekBean.setCurrent(true);

                // Today's status decides the initial panel: the sport details for a training day,
                // the rest panel otherwise. onItemClick later switches the same two panels for
                // whichever day is tapped.
                if (weekBean.getStatus().equals("1")) {
                    sportLayout.setVisibility(View.VISIBLE);
                    restLayout.setVisibility(View.GONE);
                } else {
                    restLayout.setVisibility(View.VISIBLE);
                    sportLayout.setVisibility(View.GONE);
                }
            }
        }
        weekAdapter.setNewData(weekBeans);

        // The empty-string prefix forces string concatenation, so the text reads as the sport name
        // followed by its strength in parentheses.
        sportContentText.setText("" + sportResultBeanNew.getResult().getSport() + "(" + sportResultBeanNew.getResult().getStrength() + ")");
        sportTimeText.setText(sportResultBeanNew.getResult().getMaxTime() + "分钟");
        sportHeartText.setText(sportResultBeanNew.getResult().getHeartRate());
        sportHeatText.setText(sportResultBeanNew.getResult().getMaxCost() + "千卡");
        // A new explanation adapter is created on each refresh, so repeated loads replace the list
        // rather than appending to it.
        SportPlanExplainAdapter sportPlanExplainAdapter = new SportPlanExplainAdapter();
        sportPlanRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));
        sportPlanRecycler.setAdapter(sportPlanExplainAdapter);
        sportPlanExplainAdapter.setNewData(sportResultBeanNew.getResult().getAttention());
    }


    private List<WeekBean> weekBeans;

    /**
     * Cached once in initData. Its form must match the 周-prefixed labels compared in
     * showSportPlan.
     */
    private String todayWeekName;

    @Override
    protected void initData() {
        // The meal slot is computed once here and never recomputed, so a page left open across
        // 10:00 or 14:00 keeps showing the earlier meal until the fragment is recreated.
        mealType = getCurrentMealType();
        todayWeekName = CommonUtils.getWeekdayName();

        loadHabitSummary();

        loadSportPlan();

        initBanner();

        loadFoodPlan();


    }

    /**
     * Fetches the weekly sport prescription. Besides filling the plan section, it shows the
     * maximum energy cost rounded half-up in the separate spend-energy field.
     */
    private void loadSportPlan() {
        HealthDataManager.getService().getWeeklySport().compose(RxLifecycleUtils
                .applySchedulers()).subscribe(new DefaultObserver<BasicResponse<SportResultBeanNew>>() {

            @Override
            public void onSuccess(BasicResponse<SportResultBeanNew> response) {
                SportResultBeanNew weekRabitBean = response.getData();
                showSportPlan(weekRabitBean);
                double doublee = Double.valueOf(weekRabitBean.getResult().getMaxCost());
                // Adding 0.5 before the int cast rounds to the nearest integer for non-negative
                // values. For example, 245.5 becomes 246.0 and is shown as 246.
                spendEnergyText.setText("" + (int) (doublee + 0.5));
            }
        });

    }
    private RelativeLayout rabitClickLayout;
    private RelativeLayout sleepClickLayout;
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // All three habit entry points open the same habit screen and log the same analytics
            // event.
            case R.id.rl_rabit_click:
            case R.id.rl_torabit:
            case R.id.rl_sleep_click:
                MobclickAgent.onEvent(_mActivity, "app_JKFW_xiguan");
                intent = new Intent(_mActivity, HealthyHabitActivity.class);
                startActivity(intent);
                break;
            //跳转饮食
            case R.id.rl_tofood:
                MobclickAgent.onEvent(_mActivity, "app_JKFW_shanshi");
                intent = new Intent(_mActivity, Activity_FoodPlan.class);
                // Passes whatever diet response was last stored, which is null if neither diet
                // request has succeeded yet.
                intent.putExtra("FoodPlanMealBean", foodPlanMeal);
                startActivity(intent);
                break;
            case R.id.rl_read_report:
                MobclickAgent.onEvent(_mActivity, "app_FW_baogaojiedu");
                ((SupportFragment) getParentFragment()).start(ExpertInterpretFragment.newInstance(null));

                break;
            case R.id.ll_changge:
                changeDiet();
                break;
        }
    }

    /**
     * 初始化Banner
     */
    public void initBanner() {
        // The list is filled inside the success callback and only then given to the banner, so the
        // banner starts with exactly one URL per entry in bannerItems, keeping click positions
        // aligned.
        final List<String> urls = new ArrayList<>();
        SscApiServiceProvider.getApiService().getBannerList("dhealth", 0, 1).compose(RxLifecycleUtils
                .bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<List<FoundBean>>>() {

                    @Override
                    public void onSuccess(BasicResponse<List<FoundBean>> response) {

                        bannerItems = response.getData();
                        for (int i = 0; i < bannerItems.size(); i++) {
                            urls.add(bannerItems.get(i).getIcon());
                        }
                        //设置banner样式
                        bannerView.setImages(urls)
                                .setImageLoader(new GlideImageLoader())
                                .setOnBannerListener(MedicalServiceFragment2.this)
                                .start();

                    }
                });
        //设置轮播停留时间
        bannerView.setDelayTime(5000);
    }

    /**
     * Latest diet plan, shared by loadFoodPlan, changeDiet and the food plan navigation in
     * onClick.
     */
    private FoodPlanMealBean foodPlanMeal;


    /**
     * Captured by loadFoodPlan. changeDiet reads it without fetching it again, so changeDiet
     * relies on loadFoodPlan having run first, which initData guarantees.
     */
    private User user;

    /**
     * 获取饮食数据
     */
    private void loadFoodPlan() {
        // The layout manager and adapter are recreated on every call, so each event-driven refresh
        // starts with an empty food list until the response arrives.
        foodRecycler.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));
        foodAdapter = new Recy_FoodAdapter();
        foodRecycler.setAdapter(foodAdapter);

        user = UserManager.getCurrentUser();
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            // The request body carries age (as a string), gender, weight and height from the
            // current user, serialized to JSON. Any exception while building it, including one
            // from the age calculation, is only printed, and no request is sent.
            int age = AgeUtils.calculateAge(user.getBirth());
            hashMap.put("age", "" + age);
            hashMap.put("gender", user.getGender());
            hashMap.put("weight", user.getWeight());
            hashMap.put("height", user.getHeight());

            String json = new Gson().toJson(hashMap);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

            HealthDataManager.getService().getDailyDiet(body).compose(RxLifecycleUtils
                    .applySchedulers()).subscribe(new DefaultObserver<BasicResponse<FoodPlanMealBean>>() {

                @Override
                public void onSuccess(BasicResponse<FoodPlanMealBean> response) {
                    foodPlanMeal = response.getData();

                    showFoodPlan(foodPlanMeal);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 换一组饮食推荐
     */
    private void changeDiet() {

        // Uses a separately built service for the change request rather than the shared data
        // manager used by the other loads.
        DhealthApiService apiService = IdeaApi.getApiService(DhealthApiService.class, "https://api.example/");

        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            // Builds the same profile body as loadFoodPlan. The response replaces foodPlanMeal, so
            // opening the food plan screen afterwards carries the new set.
            int age = AgeUtils.calculateAge(user.getBirth());
            hashMap.put("age", "" + age);
            hashMap.put("gender", user.getGender());
            hashMap.put("weight", user.getWeight());
            hashMap.put("height", user.getHeight());

            String json = new Gson().toJson(hashMap);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);


            apiService.changeDietWhole(body).compose(RxLifecycleUtils.attachLifecycle(this))
                    .subscribe(new DefaultObserver<BasicResponse<FoodPlanMealBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<FoodPlanMealBean> response) {

                            foodPlanMeal = response.getData();

                            showFoodPlan(foodPlanMeal);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private int mealType;

    /**
     * 10:00 前为早餐(0)，14:00 后为晚餐(2)，其余为午餐(1)
     */
    private int getCurrentMealType() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ctime = sdf.format(date);
        String stime1 = ctime.substring(0, 11) + "10:00:00";
        String stime2 = ctime.substring(0, 11) + "14:00:00";

        long ltime = parseTimeMillis(ctime);
        long ltime1 = parseTimeMillis(stime1);
        long ltime2 = parseTimeMillis(stime2);
        if (ltime < ltime1) {
            return 0;
        } else if (ltime > ltime2) {
            return 2;
        } else {
            return 1;
        }

    }

    /**
     * Banner 点击回调
     *
     * @param position 点击位置
     */
    @Override
    public void OnBannerClick(int position) {
        // Only entries with a non-empty URL open the web page, using the entry's title. Entries
        // without a URL ignore the click.
        FoundBean foundBean = bannerItems.get(position);
        if (foundBean.getUrl() != null && !TextUtils.isEmpty(foundBean.getUrl())) {
            Intent intent = new Intent(_mActivity, CommonWebViewActivity.class);
            intent.putExtra("commonwebview_title", bannerItems.get(position).getTitle());
            intent.putExtra("commonwebview_url", bannerItems.get(position).getUrl());
            startActivity(intent);
        }


    }

    /**
     * Parses text in the yyyy-MM-dd HH:mm:ss form into epoch milliseconds. It returns 0 when
     * parsing fails, which would make getCurrentMealType treat that time as earlier than any valid
     * one.
     */
    public long parseTimeMillis(String strTime) {
        long millionSeconds = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mDate;
        try {
            mDate = sdf.parse(strTime);
            millionSeconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millionSeconds;
    }

    /**
     * 显示餐食计划
     *
     * @param foodPlanMealBean
     */
    public void showFoodPlan(FoodPlanMealBean foodPlanMealBean) {
        // The day's target energy is shown rounded half-up, for example 1849.6 becomes 1850.
        double dd = Double.valueOf(foodPlanMealBean.getTargetEnergy());
        adviceFoodText.setText("" + (int) (dd + 0.5));

        List<FoodPlanBean> allList = new ArrayList<>();
        // The meal slot picks breakfast, lunch or dinner. Its main foods come first and extra
        // foods after, which fixes the order shown in the list.
        switch (mealType) {
            case 0:
                FoodPlanMealBean.EatBean eatBean1 = foodPlanMealBean.getBreakfast();
                List<FoodPlanBean> mainliset1 = eatBean1.getMainFoodList();
                List<FoodPlanBean> extraliset1 = eatBean1.getExtraFoodList();
                allList.addAll(mainliset1);
                allList.addAll(extraliset1);
                break;
            case 1:
                FoodPlanMealBean.EatBean eatBean2 = foodPlanMealBean.getLunch();
                List<FoodPlanBean> mainliset2 = eatBean2.getMainFoodList();
                List<FoodPlanBean> extraliset2 = eatBean2.getExtraFoodList();
                allList.addAll(mainliset2);
                allList.addAll(extraliset2);
                break;
            case 2:
                FoodPlanMealBean.EatBean eatBean3 = foodPlanMealBean.getDinner();
                List<FoodPlanBean> mainliset3 = eatBean3.getMainFoodList();
                List<FoodPlanBean> extraliset3 = eatBean3.getExtraFoodList();
                allList.addAll(mainliset3);
                allList.addAll(extraliset3);
                break;

        }
        // Only each food's name is copied into the adapter items, while the heats are summed for
        // the label. For example, heats of 120.4 and 80.3 total 200.7 and display as 201.
        List<FoodMealv3Bean.Mealv3Bean> foods = new ArrayList<>();
        double totalHeat = 0;
        for (int i = 0; i < allList.size(); i++) {
            FoodPlanBean foodPlanBean = allList.get(i);
            totalHeat = totalHeat + foodPlanBean.getHeat();
            FoodMealv3Bean.Mealv3Bean food = new FoodMealv3Bean.Mealv3Bean();
            food.setName(foodPlanBean.getName());
            foods.add(food);
        }
        foodAdapter.setNewData(foods);

        // Uses the same meal slot as the selection above, so the label always names the meal whose
        // foods are listed.
        switch (mealType) {
            case 0:
                energyText.setText("推荐早餐（共计" + (int) (totalHeat + 0.5) + "千卡）");
                break;
            case 1:
                energyText.setText("推荐午餐（共计" + (int) (totalHeat + 0.5) + "千卡）");
                break;
            case 2:
                energyText.setText("推荐晚餐（共计" + (int) (totalHeat + 0.5) + "千卡）");
                break;
        }

    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        WeekBean weekBean = weekBeans.get(position);
        if (weekBean.getStatus().equals("1")) {
            sportLayout.setVisibility(View.VISIBLE);
            restLayout.setVisibility(View.GONE);
        } else {
            restLayout.setVisibility(View.VISIBLE);
            sportLayout.setVisibility(View.GONE);
        }

    }


}
