/*
 * Shows a day's meal plan passed in through the intent: it flattens the breakfast, lunch and
 * supper lists into one list with a header entry before each meal, totals energy and the three
 * macronutrients, and shows them as text and as a circle chart. initView reads the plan, binds the
 * views and calls fillData. fillData builds the list and adapter, calls showStacics for the
 * totals, and then posts a refresh event carrying the plan. The running sums and header indices
 * are fields that fillData resets and fills before showStacics reads them, so that order must
 * hold.
 */
package com.galmelix.dhealth.v3.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodMealv3Bean;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.view.CircleStatisticsView;
import com.galmelix.dhealth.v3.adapter.FoodV3PlanAdpter;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

import java.util.ArrayList;
import java.util.List;

public class FoodV3PlanActivity extends BaseMvpActivity {
    /**
     * Intent extra key under which the caller puts the serialized FoodMealv3Bean; initView reads
     * it back with getSerializableExtra.
     */
    public static String MEAL_BEAN_KEY = "foodPlanMealBean";
    private TextView energyText;
    private TextView carbText;
    private TextView fatText;
    private TextView proteinText;
    private CircleStatisticsView statisticsView;

    private RecyclerView mealRecycler;
    private FoodV3PlanAdpter planAdapter;
    private FoodMealv3Bean mealBean;
    private List<FoodMealv3Bean.Mealv3Bean> mealList;

    private Toolbar toolbar;

    /**
     * Per-meal calorie totals, each reset and summed in fillData, then rounded into the cal value
     * of that meal's header entry.
     */
    private double breakfastCal;
    private double lunchCal;
    private double dinnerCal;


    /**
     * Day totals over all three meals, filled by fillData and read by showStacics; the macro sums
     * feed both the percentage labels and the chart.
     */
    private double carbSum = 0;
    private double fatSum = 0;
    private double proteinSum = 0;
    private double calSum = 0;


    /**
     * Positions in mealList where the lunch and dinner headers are inserted; for example, 3
     * breakfast items and 2 lunch items give 4 and 7.
     */
    private int lunchHeaderIndex;
    private int dinnerHeaderIndex;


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
        AppUtils.setStatusBarLightMode(this);
        // The extra must be present, because fillData dereferences the bean and its three lists
        // without null checks.
        mealBean = (FoodMealv3Bean) getIntent().getSerializableExtra(MEAL_BEAN_KEY);
        statisticsView = findViewById(R.id.cirrlce_statics);
        TextView textView = findViewById(R.id.tv_add_meal);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        energyText = findViewById(R.id.tv_engySum);
        carbText = findViewById(R.id.tv_carbohydrate_progress);
        fatText = findViewById(R.id.tv_fat_progress);
        proteinText = findViewById(R.id.tv_protein_progress);
        mealRecycler = findViewById(R.id.recy_meal);
        // All views must be bound before this call, since fillData sets the recycler's adapter and
        // showStacics writes to the text views and the chart.
        fillData(mealBean);
        UserManager.getUser();


    }




    private void showStacics() {

        // Energy is calSum rounded half up, so 1234.6 shows as 1235.
        energyText.setText(doubleToInt(calSum) + "");

        // Each share is that macro's fraction of carb + fat + protein grams, rounded; for example,
        // 10/10/10 gives 33 for carb and 33 for fat.
        int percentCarb = doubleToInt(carbSum / (carbSum + fatSum + proteinSum) * 100);
        int percentFat = doubleToInt(fatSum / (carbSum + fatSum + proteinSum) * 100);
        // Protein takes the remainder so that the three labels add up to 100: with 10/10/10 it
        // shows 34, not 33.
        int percentProtien = 100 - percentCarb - percentFat;
        carbText.setText(percentCarb + "%");
        fatText.setText(percentFat + "%");
        proteinText.setText(percentProtien + "%");

        // Colors line up by index with the data array: carb, fat, protein.
        String[] colors = new String[]{"#4DD3C3", "#FD5181", "#FAB350"};
        // The chart gets the rounded gram sums rather than the percentages.
        float[] data = new float[]{doubleToInt(carbSum), doubleToInt(fatSum), doubleToInt(proteinSum)};
        statisticsView.update(data, colors, null);

    }

    /**
     * Rounds half up by adding 0.5 and truncating: 2.5 gives 3, while 2.49 gives 2.
     */
    private int doubleToInt(double dou) {
        int result = (int) (dou + 0.5);
        return result;
    }

    private void fillData(FoodMealv3Bean mealBean) {

        // Resetting every total first means a repeated call recomputes the sums instead of adding
        // onto the earlier ones.
        carbSum = 0;
        fatSum = 0;
        proteinSum = 0;
        calSum = 0;

        breakfastCal = 0;
        lunchCal = 0;
        dinnerCal = 0;

        mealList = new ArrayList<>();


        breakfastCal = 0;
        List<FoodMealv3Bean.Mealv3Bean> breakfistlist = mealBean.getBreakfast();
        for (int i = 0; i < breakfistlist.size(); i++) {
            // The item is taken by reference, so setType and setMeal below also change the items
            // inside mealBean, which is later posted in the event.
            FoodMealv3Bean.Mealv3Bean foodPlanBean = breakfistlist.get(i);
            carbSum += foodPlanBean.getCarb();
            fatSum += foodPlanBean.getFat();
            proteinSum += foodPlanBean.getProtein();
            calSum += foodPlanBean.getCal();

            // Type 1 marks a food row and the meal tag names its meal; header entries get type 0
            // instead.
            foodPlanBean.setType(1);
            foodPlanBean.setMeal("breakfast");
            mealList.add(foodPlanBean);

            breakfastCal += foodPlanBean.getCal();

        }
        //第一个位置早餐
        FoodMealv3Bean.Mealv3Bean foodbreakPlanBean = new FoodMealv3Bean.Mealv3Bean();
        foodbreakPlanBean.setType(0);
        foodbreakPlanBean.setName("早餐");
        foodbreakPlanBean.setCal(doubleToInt(breakfastCal));
        // The header is inserted at index 0 after the loop so it can carry the finished breakfast
        // total; three items become [header, b0, b1, b2].
        mealList.add(0, foodbreakPlanBean);


        //添加lunch
        lunchCal = 0;
        List<FoodMealv3Bean.Mealv3Bean> lunchlist = mealBean.getLunch();
        for (int i = 0; i < lunchlist.size(); i++) {
            FoodMealv3Bean.Mealv3Bean foodPlanBean = lunchlist.get(i);
            carbSum += foodPlanBean.getCarb();
            fatSum += foodPlanBean.getFat();
            proteinSum += foodPlanBean.getProtein();
            calSum += foodPlanBean.getCal();
            foodPlanBean.setType(1);
            foodPlanBean.setMeal("lunch");
            mealList.add(foodPlanBean);
            lunchCal += foodPlanBean.getCal();
        }

        //lunch标题放在早餐之后
        FoodMealv3Bean.Mealv3Bean foodlunchPlanBean = new FoodMealv3Bean.Mealv3Bean();
        foodlunchPlanBean.setType(0);
        foodlunchPlanBean.setName("午餐");
        foodlunchPlanBean.setCal(doubleToInt(lunchCal));
        // The breakfast items and their header come first, so the lunch header goes right after
        // them: with 3 breakfast items it lands at 4, ahead of the lunch items already appended.
        lunchHeaderIndex = breakfistlist.size() + 1;
        mealList.add(lunchHeaderIndex, foodlunchPlanBean);


        //添加dinner
        dinnerCal = 0;
        List<FoodMealv3Bean.Mealv3Bean> dinnerlist = mealBean.getSupper();
        for (int i = 0; i < dinnerlist.size(); i++) {
            FoodMealv3Bean.Mealv3Bean foodPlanBean = dinnerlist.get(i);
            carbSum += foodPlanBean.getCarb();
            fatSum += foodPlanBean.getFat();
            proteinSum += foodPlanBean.getProtein();
            calSum += foodPlanBean.getCal();
            foodPlanBean.setType(1);
            foodPlanBean.setMeal("supper");
            mealList.add(foodPlanBean);
            dinnerCal += foodPlanBean.getCal();
        }

        //dinner标题放在午餐之后
        FoodMealv3Bean.Mealv3Bean fooddinnerPlanBean = new FoodMealv3Bean.Mealv3Bean();
        fooddinnerPlanBean.setType(0);
        fooddinnerPlanBean.setName("晚餐");
        fooddinnerPlanBean.setCal(doubleToInt(dinnerCal));
        // Skips both earlier meals and their two headers: 3 breakfast items and 2 lunch items put
        // the dinner header at 7, just before the first dinner item.
        dinnerHeaderIndex = breakfistlist.size() + lunchlist.size() + 2;
        mealList.add(dinnerHeaderIndex, fooddinnerPlanBean);


        // The adapter receives the finished flat list with all three headers in place.
        planAdapter = new FoodV3PlanAdpter(mealList);
        mealRecycler.setLayoutManager(new LinearLayoutManager(this));
        mealRecycler.setAdapter(planAdapter);

        //显示统计器
        showStacics();

        //发送食谱刷新事件
        EventBusUtils.post(new Event("event_refresh_food_service", mealBean));


    }


}
