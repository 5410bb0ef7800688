/*
 * Shows a day's meal plan passed in as JSON. initView parses the extra into a FoodMealv3Bean.
 * fillData turns its breakfast, lunch and supper lists into one flat list of header rows and dish
 * rows for the RecyclerView, summing carbohydrate, fat, protein and energy into fields along the
 * way. showStacics then turns those sums into the energy total, three percentages and the ring
 * chart, and fillData finally posts the plan on the event bus. initData fetches a plan from
 * recommendDishes and feeds it through the same fillData path.
 */
package com.galmelix.dhealth.v4.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodMealv3Bean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.log.LogUtil;
import com.galmelix.dhealth.utils.view.CircleStatisticsView;
import com.galmelix.dhealth.v3.adapter.FoodV3PlanAdpter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FoodV4PlanActivity extends BaseMvpActivity {
    public static String FOODPLANMEALBEAN = "foodPlanMealBean";
    private Toolbar toolbar;
    private RecyclerView recy_meal;
    private CircleStatisticsView statisticsView;
    /**
     * 能量摄入
     */
    private TextView tv_engySum, tv_add_meal;
    /**
     * 碳水百分比
     */
    private TextView tv_carbohydrate_progress;
    /**
     * 脂肪百分比
     */
    private TextView tv_fat_progress;
    /**
     * 蛋白质百分比
     */
    private TextView tv_protein_progress;
    /**
     * 碳水化合物数量
     */
    private double carbohydrateSum = 0;
    /**
     * 脂肪数量
     */
    private double fatSum = 0;
    /**
     * 蛋白质数量
     */
    private double proteinSum = 0;
    /**
     * 能量摄入数量
     */
    private double heatSum = 0;
    /**
     * 早餐
     */
    private double breakSum;
    /**
     * 晚餐
     */
    private double dinnerSum;
    /**
     * 午餐
     */
    private double lunchSum;
    /**
     * Flat adapter list rebuilt by fillData. Type 0 rows are meal headers carrying the rounded
     * meal energy, and type 1 rows are the dishes taken from the bean.
     */
    private List<FoodMealv3Bean.Mealv3Bean> foodPlanBeans;
    private FoodV3PlanAdpter adpter;
    private FoodMealv3Bean foodPlanMealBean;
    private User userInfoData;
    private String jsonString;
    /**
     * 午餐位置
     */
    private int lunchPosition;
    /**
     * 晚餐位置
     */
    private int dinnerPosition;
    private boolean isAddMeal = true;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_food_plan;
    }

    @Override
    protected void initView() {
        AppUtils.resetStatusBar(this);
        statisticsView = (CircleStatisticsView) findViewById(R.id.cirrlce_statics);
        tv_add_meal = findViewById(R.id.tv_add_meal);
        /*标题*/
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*能量摄入*/
        tv_engySum = (TextView) findViewById(R.id.tv_engySum);
        /*碳水化合物比*/
        tv_carbohydrate_progress = (TextView) findViewById(R.id.tv_carbohydrate_progress);
        /*脂肪比例*/
        tv_fat_progress = (TextView) findViewById(R.id.tv_fat_progress);
        /*蛋白质比例*/
        tv_protein_progress = (TextView) findViewById(R.id.tv_protein_progress);
        /*饮食计划recyLerview*/
        recy_meal = (RecyclerView) findViewById(R.id.recy_meal);
        userInfoData = UserManager.getUserInfo();
        jsonString = getIntent().getStringExtra("jsonString");
        Gson gson = new Gson();
        // fillData needs a non-null bean whose three meal lists are all present, so the
        // "jsonString" extra must hold such a plan.
        FoodMealv3Bean foodMealv3Bean = gson.fromJson(jsonString, FoodMealv3Bean.class);
        fillData(foodMealv3Bean);
        LogUtil.logErrorTagged("FoodV4PlanActivity", jsonString);
    }

    /**
     * 请求饮食计划
     */
    private void initData() {
        // An empty map serializes to {}, so the request body is an empty JSON object.
        HashMap<String, Object> hashMap = new HashMap<>();
        Gson gson = new Gson();
        String result = gson.toJson(hashMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result);
        HealthDataManager
                .getService()
                .recommendDishes(body)
                .compose(RxLifecycleUtils.ioToMain())
                .subscribe(new DefaultObserver<BasicResponse<FoodMealv3Bean>>() {

                    @Override
                    public void onSuccess(BasicResponse<FoodMealv3Bean> response) {
                        // The response replaces foodPlanMealBean and goes through fillData, which
                        // zeroes all sums first, so a reload does not add to the old totals.
                        foodPlanMealBean = response.getData();
                        fillData(foodPlanMealBean);
                    }
                });
    }

    private void showStacics() {
        // Energy is the rounded sum of every dish's cal across the three meals.
        tv_engySum.setText("" + doubleToInt(heatSum));
        double allSum = carbohydrateSum + fatSum + proteinSum;

        // Percentages are shares of the summed macro amounts, not of energy. Protein takes the
        // remainder so the three add to 100 when any amount is present (all 0% otherwise): carbs
        // 33.3, fat 33.3 and protein 33.4 give 33%, 33%, 34%.
        int carPercent = allSum > 0 ? doubleToInt((carbohydrateSum / allSum) * 100) : 0;
        int fatPercent = allSum > 0 ? doubleToInt((fatSum / allSum) * 100) : 0;
        int proPercent = allSum > 0 ? 100 - carPercent - fatPercent : 0;
        tv_carbohydrate_progress.setText(carPercent + "%");
        tv_fat_progress.setText(fatPercent + "%");
        tv_protein_progress.setText(proPercent + "%");
        // The chart gets the rounded raw amounts, not the percentages, in carbohydrate, fat,
        // protein order, matching the three colors below by index.
        float[] values = {doubleToInt(carbohydrateSum), doubleToInt(fatSum), doubleToInt(proteinSum)};
        String[] colors = {"#4DD3C3", "#FD5181", "#FAB350"};
        statisticsView.update(values, colors, null);
    }

    /**
     * Adds 0.5 and truncates, which rounds half up for non-negative values: 2.5 gives 3 and 2.49
     * gives 2.
     */
    private int doubleToInt(double dou) {
        int result = (int) (0.5 + dou);
        return result;
    }

    private void fillData(FoodMealv3Bean foodPlanMealBean) {
        // Every running total is zeroed so that a repeated call starts from zero instead of adding
        // to the previous plan.
        carbohydrateSum = 0;
        fatSum = 0;
        proteinSum = 0;
        heatSum = 0;
        breakSum = 0;
        lunchSum = 0;
        dinnerSum = 0;
        foodPlanBeans = new ArrayList<>();

        //---------------------早餐---------------------------
        breakSum = 0;
        List<FoodMealv3Bean.Mealv3Bean> breakfistlist = foodPlanMealBean.getBreakfast();
        for (int i = 0; i < breakfistlist.size(); i++) {
            FoodMealv3Bean.Mealv3Bean foodPlanBean = breakfistlist.get(i);
            carbohydrateSum += foodPlanBean.getCarb();
            fatSum += foodPlanBean.getFat();
            proteinSum += foodPlanBean.getProtein();
            heatSum += foodPlanBean.getCal();
            // The bean from the plan is modified in place: it is marked as a dish row and tagged
            // with its meal name before being appended.
            foodPlanBean.setType(1);
            foodPlanBean.setMeal("breakfast");
            foodPlanBeans.add(foodPlanBean);
            breakSum += foodPlanBean.getCal();
        }
        FoodMealv3Bean.Mealv3Bean foodbreakPlanBean = new FoodMealv3Bean.Mealv3Bean();
        foodbreakPlanBean.setType(0);
        foodbreakPlanBean.setName("早餐");
        foodbreakPlanBean.setCal(doubleToInt(breakSum));
        // The breakfast header goes in front of all breakfast dishes. Its energy is the rounded
        // sum of those dishes, so an empty breakfast still gets a header showing 0.
        foodPlanBeans.add(0, foodbreakPlanBean);
        //-------------------------------------------------------------
        //---------------------午餐---------------------------
        lunchSum = 0;
        List<FoodMealv3Bean.Mealv3Bean> lunchlist = foodPlanMealBean.getLunch();
        for (int i = 0; i < lunchlist.size(); i++) {
            FoodMealv3Bean.Mealv3Bean foodPlanBean = lunchlist.get(i);
            carbohydrateSum += foodPlanBean.getCarb();
            fatSum += foodPlanBean.getFat();
            proteinSum += foodPlanBean.getProtein();
            heatSum += foodPlanBean.getCal();
            foodPlanBean.setType(1);
            foodPlanBean.setMeal("lunch");
            foodPlanBeans.add(foodPlanBean);
            lunchSum += foodPlanBean.getCal();
        }
        FoodMealv3Bean.Mealv3Bean foodlunchPlanBean = new FoodMealv3Bean.Mealv3Bean();
        foodlunchPlanBean.setType(0);
        foodlunchPlanBean.setName("午餐");
        foodlunchPlanBean.setCal(doubleToInt(lunchSum));
        // This index is one past the breakfast dishes plus the breakfast header. With 2 breakfast
        // dishes the list is [header, b1, b2, l1...], so the lunch header goes at index 3, just
        // before the first lunch dish.
        lunchPosition = breakfistlist.size() + 1;
        foodPlanBeans.add(lunchPosition, foodlunchPlanBean);
        //------------------------------------------
        //---------------------晚餐---------------------------
        dinnerSum = 0;
        // This section reads getSupper and tags dishes "supper", while its header and sum use the
        // dinner names.
        List<FoodMealv3Bean.Mealv3Bean> dinnerlist = foodPlanMealBean.getSupper();
        for (int i = 0; i < dinnerlist.size(); i++) {
            FoodMealv3Bean.Mealv3Bean foodPlanBean = dinnerlist.get(i);
            carbohydrateSum += foodPlanBean.getCarb();
            fatSum += foodPlanBean.getFat();
            proteinSum += foodPlanBean.getProtein();
            heatSum += foodPlanBean.getCal();
            foodPlanBean.setType(1);
            foodPlanBean.setMeal("supper");
            foodPlanBeans.add(foodPlanBean);
            dinnerSum += foodPlanBean.getCal();
        }
        FoodMealv3Bean.Mealv3Bean fooddinnerPlanBean = new FoodMealv3Bean.Mealv3Bean();
        fooddinnerPlanBean.setType(0);
        fooddinnerPlanBean.setName("晚餐");
        fooddinnerPlanBean.setCal(doubleToInt(dinnerSum));
        // This index counts both earlier headers. With 2 breakfast and 3 lunch dishes, 2 + 3 + 2 =
        // 7 is the index of the first supper dish, which moves down one place as the supper header
        // goes in.
        dinnerPosition = breakfistlist.size() + lunchlist.size() + 2;
        foodPlanBeans.add(dinnerPosition, fooddinnerPlanBean);
        //------------------------------------------
        adpter = new FoodV3PlanAdpter(foodPlanBeans);
        recy_meal.setLayoutManager(new LinearLayoutManager(this));
        recy_meal.setAdapter(adpter);
        // Runs after all three sections so the sums it reads cover the whole day. The refresh
        // event carrying the plan is posted only after the list and statistics are shown.
        showStacics();
        //发布刷新饮食服务的事件
        EventBusUtils.postEvent(new Event("event_refresh_food_service", foodPlanMealBean));
    }

}
