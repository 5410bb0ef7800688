/*
 * Shows a one-day meal plan as one list of breakfast, lunch and dinner rows with energy and
 * nutrient totals, and asks the server for a new whole plan or for a replacement dish. initView
 * reads the plan from the fragment arguments and hands it to loadMealPlan. loadMealPlan flattens
 * the three meals into foodList, fills the shared sum fields, builds a fresh adapter and calls
 * refreshStatistics. Button taps go through requestMealPlan, which posts the user's profile to
 * changeDietWhole, and dish taps go through onItemChildClick, which posts the dish to
 * changeDietPlan. Both success handlers replace or patch mealBean and run loadMealPlan again, so
 * every screen update is a full rebuild.
 */
package com.galmelix.dhealth.foodplan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodPlanBean;
import com.galmelix.dhealth.data.bean.FoodPlanMealBean;
import com.galmelix.dhealth.data.bean.MealType;
import com.galmelix.dhealth.mvp.view.adapter.FoodPlanAdpter;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.utils.AgeUtils;
import com.galmelix.dhealth.utils.view.CircleStatisticsView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Handles its own button taps and the child-view taps inside adapter rows.
 */
public class FoodPlanFragment extends BaseMvpFragment implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private CircleStatisticsView statisticsView;
    private RecyclerView mealRecyclerView;
    private TextView energySumText;
    private TextView carbohydrateText;
    private TextView fatText;
    private TextView proteinText;
    private TextView addMealText;
    private FoodPlanAdpter adapter;
    /**
     * Flattened rows that the current adapter shows, so adapter positions are indices into this
     * list.
     */
    private List<FoodPlanBean> foodList;

    private Toolbar toolbar;
    private User user;
    /**
     * Running sums over every dish of all three meals; loadMealPlan resets them first, so a reload
     * never adds onto the previous plan.
     */
    private double carbohydrateSum = 0f;
    private double fatSum = 0f;
    private double proteinSum = 0f;
    private double heatSum = 0f;
    /**
     * Per-meal energy, rounded into each meal's header row.
     */
    private double breakfastHeat;
    private double lunchHeat;
    private double dinnerHeat;

    /**
     * Indices in foodList where the lunch and dinner header rows are inserted; they are only read
     * inside loadMealPlan.
     */
    private int lunchHeaderPosition;
    private int dinnerHeaderPosition;
    /**
     * Plan currently shown; requestMealPlan replaces it and onItemChildClick edits its lists in
     * place before reloading.
     */
    private FoodPlanMealBean mealBean;
    /**
     * Bundle key under which newInstance stores the plan and initView reads it back.
     */
    public static String ARG_MEAL_BEAN = "foodPlanMealBean";
    /**
     * True while the add-meal button has its default style, so the next tap asks for a plan with
     * extra meals; false once breakfast extras are shown or requested.
     */
    private boolean showAddMeal = true;

    /**
     * initView casts this argument back and loadMealPlan dereferences it without checks, so the
     * fragment has to be created here and given a non-null plan.
     */
    public static FoodPlanFragment newInstance(FoodPlanMealBean planMealBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_MEAL_BEAN, planMealBean);
        FoodPlanFragment fragment = new FoodPlanFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No presenter is used; the network calls are made directly from this fragment.
     */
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
        mealBean = (FoodPlanMealBean) getArguments().getSerializable(ARG_MEAL_BEAN);
        statisticsView = (CircleStatisticsView) findViewById(R.id.cirrlce_statics);
        ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
        addMealText = (TextView) findViewById(R.id.tv_add_meal);
        LinearLayout ll_replace = (LinearLayout) findViewById(R.id.ll_replace);
        iv_share.setOnClickListener(this);
        addMealText.setOnClickListener(this);
        ll_replace.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        energySumText = (TextView) findViewById(R.id.tv_engySum);
        carbohydrateText = (TextView) findViewById(R.id.tv_carbohydrate_progress);
        fatText = (TextView) findViewById(R.id.tv_fat_progress);
        proteinText = (TextView) findViewById(R.id.tv_protein_progress);
        mealRecyclerView = (RecyclerView) findViewById(R.id.recy_meal);
        // The plan is drawn before user is read; loadMealPlan does not use user, but
        // requestMealPlan does.
        loadMealPlan(mealBean);
        user = UserManager.getCurrentUser();
    }

    /**
     * Writes the totals that loadMealPlan gathered, so it has to run after the sums are filled.
     */
    private void refreshStatistics() {

        energySumText.setText(roundPercent(heatSum) + "");
        // Percentages are shares of the combined nutrient amounts, not of energy; if all three
        // sums are 0 the divisions give NaN, which casts to 0, so carbohydrate and fat show 0% and
        // protein 100%.
        double sum = carbohydrateSum + fatSum + proteinSum;
        int carbohydrateDecimal = roundPercent(carbohydrateSum / sum * 100);
        int fatDecimal = roundPercent(fatSum / sum * 100);
        // Protein takes the remainder so the three labels always add to 100, e.g. equal sums give
        // 33.3 each, rounded to 33 and 33, leaving protein 34.
        int proteinDecimal = 100 - carbohydrateDecimal - fatDecimal;
        carbohydrateText.setText(carbohydrateDecimal + "%");
        fatText.setText(fatDecimal + "%");
        proteinText.setText(proteinDecimal + "%");
        // The chart gets the rounded nutrient sums themselves, not the percentages, with one
        // colour per nutrient in the same order as the text fields.
        statisticsView.update(new float[]{roundPercent(carbohydrateSum), roundPercent(fatSum), roundPercent(proteinSum)},
                new String[]{"#4DD3C3", "#FD5181", "#FAB350"}, null);
    }

    // Rounds by adding 0.5 and truncating towards zero
    private int roundPercent(double data){
        // Examples: 33.5 gives 34, 33.4 gives 33, and -0.7 gives (int)(-0.2), which is 0.
        int result = (int) (0.5 + data);
        return result;
    }


    /**
     * Builds rows in the order meal header, main dishes, then an extra-label row and extra dishes
     * when the meal has extras, for breakfast, lunch and dinner in turn; the headers are inserted
     * after each meal's rows at computed indices. The three meal beans and their main and extra
     * lists are used without null checks.
     */
    private void loadMealPlan(FoodPlanMealBean foodPlanMealBean) {
        carbohydrateSum = 0f;
        fatSum = 0f;
        proteinSum = 0f;
        heatSum = 0f;

        breakfastHeat = 0f;
        lunchHeat = 0f;
        dinnerHeat = 0f;
        // A new list each time, so the previous adapter's data is not changed under it.
        foodList = new ArrayList<>();
        // 早餐
        breakfastHeat = 0f;
        FoodPlanMealBean.EatBean breakfastBean = foodPlanMealBean.getBreakfast();
        List<FoodPlanBean> breakfistlist = breakfastBean.getMainFoodList();
        List<FoodPlanBean> extrabreaklist = breakfastBean.getExtraFoodList();
        for (int i = 0; i< breakfistlist.size(); i++){
            FoodPlanBean foodBean = breakfistlist.get(i);
            carbohydrateSum += foodBean.getCarbohydrate();
            fatSum += foodBean.getFat();
            proteinSum += foodBean.getProtein();
            heatSum += foodBean.getHeat();
            // The dish beans belong to mealBean's own lists and are marked in place: type 1 is a
            // dish row, and meal and extraMeal later tell onItemChildClick what to send for this
            // dish.
            foodBean.setType(1);
            foodBean.setMeal("breakfast");
            foodBean.setExtraMeal(false);
            foodList.add(foodBean);
            breakfastHeat += foodBean.getHeat();
           }
        // Only breakfast extras decide showAddMeal; lunch and dinner extras leave it as set here.
        if (extrabreaklist.size() > 0){
            showAddMeal = false;
            // 添加额外标签item
            FoodPlanBean extaPlanBean = new FoodPlanBean();
            extaPlanBean.setType(2);
            foodList.add(extaPlanBean);
            for (int i = 0; i < extrabreaklist.size(); i++){
                FoodPlanBean planBean = extrabreaklist.get(i);
                carbohydrateSum += planBean.getCarbohydrate();
                fatSum += planBean.getFat();
                proteinSum += planBean.getProtein();
                heatSum += planBean.getHeat();
                planBean.setType(1);
                foodList.add(planBean);
                planBean.setMeal("breakfast");
                planBean.setExtraMeal(true);
                breakfastHeat += planBean.getHeat();
            }
        } else {
            showAddMeal = true;
        }
        // Restyles the add-meal button now that showAddMeal matches the plan being loaded.
        styleAddMeal();
        // 添加标题item
        FoodPlanBean foodbreakPlanBean = new FoodPlanBean();
        foodbreakPlanBean.setType(0);
        foodbreakPlanBean.setName("早餐");
        foodbreakPlanBean.setHeat((roundPercent(breakfastHeat)));
        // Inserted at index 0 after the breakfast rows are added, so it ends up first.
        foodList.add(0, foodbreakPlanBean);

        // 中餐
        lunchHeat = 0f;
        FoodPlanMealBean.EatBean lunchBean = foodPlanMealBean.getLunch();
        List<FoodPlanBean> breakfistlist2 = lunchBean.getMainFoodList();
        List<FoodPlanBean> extrabreaklist2 = lunchBean.getExtraFoodList();
        for (int i = 0; i< breakfistlist2.size(); i++){
            FoodPlanBean foodBean = breakfistlist2.get(i);
            carbohydrateSum += foodBean.getCarbohydrate();
            fatSum += foodBean.getFat();
            proteinSum += foodBean.getProtein();
            heatSum += foodBean.getHeat();
            foodBean.setType(1);
            foodBean.setMeal("lunch");
            foodBean.setExtraMeal(false);
            foodList.add(foodBean);
            lunchHeat += foodBean.getHeat();
        }
        if(extrabreaklist2.size() > 0){
            // 添加额外标签item
            FoodPlanBean extaPlanBean = new FoodPlanBean();
            extaPlanBean.setType(2);
            foodList.add(extaPlanBean);
            for (int i = 0; i < extrabreaklist2.size(); i++){
                FoodPlanBean planBean = extrabreaklist2.get(i);
                carbohydrateSum += planBean.getCarbohydrate();
                fatSum += planBean.getFat();
                proteinSum += planBean.getProtein();
                heatSum += planBean.getHeat();
                planBean.setType(1);
                foodList.add(planBean);
                planBean.setMeal("lunch");
                planBean.setExtraMeal(true);
                lunchHeat += planBean.getHeat();
            }
        }
        FoodPlanBean foodlunchPlanBean = new FoodPlanBean();
        foodlunchPlanBean.setType(0);
        foodlunchPlanBean.setName("午餐");
        foodlunchPlanBean.setHeat((roundPercent(lunchHeat)));
        // The offset counts the breakfast header plus, when breakfast has extras, its extra-label
        // row; e.g. 2 main and 1 extra give rows H, d, d, label, e, so the lunch header goes at 2
        // + 1 + 2 = 5; with 2 main and no extras it goes at 3.
        if (extrabreaklist.size() > 0){
            lunchHeaderPosition = breakfistlist.size() + extrabreaklist.size() + 2;
        } else {
            lunchHeaderPosition = breakfistlist.size() + extrabreaklist.size() + 1;
        }
        foodList.add(lunchHeaderPosition, foodlunchPlanBean);
        // 晚餐
        dinnerHeat = 0f;
        FoodPlanMealBean.EatBean dinnerBean = foodPlanMealBean.getDinner();
        List<FoodPlanBean> breakfistlist3 = dinnerBean.getMainFoodList();
        List<FoodPlanBean> extrabreaklist3 = dinnerBean.getExtraFoodList();
        for (int i = 0; i< breakfistlist3.size(); i++){
            FoodPlanBean foodBean = breakfistlist3.get(i);
            carbohydrateSum += foodBean.getCarbohydrate();
            fatSum += foodBean.getFat();
            proteinSum += foodBean.getProtein();
            heatSum += foodBean.getHeat();
            foodBean.setType(1);
            // Dinner dishes are labelled supper, and onItemChildClick sends that label as the
            // meal.
            foodBean.setMeal("supper");
            foodBean.setExtraMeal(false);
            foodList.add(foodBean);
            dinnerHeat += foodBean.getHeat();
        }
        if(extrabreaklist3.size() > 0){
            // 添加额外标签item
            FoodPlanBean extaPlanBean = new FoodPlanBean();
            extaPlanBean.setType(2);
            foodList.add(extaPlanBean);
            for (int i = 0; i < extrabreaklist3.size(); i++){
                FoodPlanBean planBean = extrabreaklist3.get(i);
                carbohydrateSum += planBean.getCarbohydrate();
                fatSum += planBean.getFat();
                proteinSum += planBean.getProtein();
                heatSum += planBean.getHeat();
                planBean.setType(1);
                foodList.add(planBean);
                planBean.setMeal("supper");
                planBean.setExtraMeal(true);
                dinnerHeat += planBean.getHeat();
            }
        }
        FoodPlanBean fooddinnerPlanBean = new FoodPlanBean();
        fooddinnerPlanBean.setType(0);
        fooddinnerPlanBean.setName("晚餐");
        fooddinnerPlanBean.setHeat((roundPercent(dinnerHeat)));
        // The +4 offset counts the breakfast and lunch headers and one extra-label row for each of
        // those two meals; the +2 offset counts the two headers only; the choice looks only at
        // breakfast extras. Example with extras: breakfast 2 + 1 and lunch 3 + 1 give 2 + 1 + 3 +
        // 1 + 4 = 11.
        if (extrabreaklist.size() > 0){
            dinnerHeaderPosition = breakfistlist.size() + extrabreaklist.size()
                    + breakfistlist2.size() + extrabreaklist2.size() + 4;
        } else {
            dinnerHeaderPosition = breakfistlist.size() + extrabreaklist.size()
                    + breakfistlist2.size() + extrabreaklist2.size() + 2;
        }
        foodList.add(dinnerHeaderPosition, fooddinnerPlanBean);
        // A new adapter and layout manager are set on every load, so the list redraws fully and
        // adapter positions stay equal to foodList indices.
        adapter = new FoodPlanAdpter(foodList);
        adapter.setOnItemChildClickListener(this);
        mealRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        mealRecyclerView.setAdapter(adapter);
        refreshStatistics();
        // Posted after every load, including the first, with the plan that was just drawn.
        EventBusUtils.post(new Event("event_refresh_food_service", foodPlanMealBean));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                break;
            case R.id.tv_add_meal:
                // Passes the current state, so the tap requests extras when showAddMeal is true
                // and drops them otherwise.
                toggleExtraMeal(showAddMeal);
                break;
            case R.id.ll_replace:
                // Requests a whole new plan without extra meals; showAddMeal is not touched here,
                // but loadMealPlan resets it from the returned breakfast extras.
                requestMealPlan(false);
                break;
        }
    }

    /**
     * Restyles the button at once and flips showAddMeal before the request, so the tap gets
     * feedback right away; on success loadMealPlan sets the style again from the returned plan,
     * and the catch in requestMealPlan rebuilds it on failure.
     */
    private void toggleExtraMeal(boolean isAddMealboie){
        if (isAddMealboie){
            addMealText.setTextColor(Color.WHITE);
            addMealText.setBackgroundResource(R.drawable.renctangle_blue_cirlce_ttbg_gray);
            showAddMeal = false;
            requestMealPlan(true);
        } else {
            addMealText.setTextColor(getResources().getColor(R.color.light_blue_body));
            addMealText.setBackgroundResource(R.drawable.renctangle_blue_cirlce_ttbg);
            showAddMeal = true;
            requestMealPlan(false);
        }
    }

    /**
     * Posts the user's profile to changeDietWhole and, on success, replaces mealBean and redraws
     * everything through loadMealPlan.
     */
    private void requestMealPlan(boolean isExtralMeal) {
        DhealthApiService mIdeaApiService = IdeaApi.getApiService(DhealthApiService.class, "https://health-api.example/");
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // If age parsing or any other step throws, no request is sent: the user is told and
            // the add-meal button is styled back from the plan shown. user is read in initView,
            // so it is set before any click can get here.
            int age = AgeUtils.getAgeByBirth(user.getBirth());
            // Age goes out as a string; gender, weight and height are sent as the User getters
            // return them.
            map.put("age", age + "");
            map.put("gender", user.getGender());
            map.put("weight", user.getWeight());
            map.put("height", user.getHeight());
            List<String> lists = new ArrayList<String>();
            lists.add("早加");
            lists.add("午加");
            lists.add("晚加");
            // The three breakfast, lunch and dinner extra labels are sent only when extras are
            // asked for; otherwise the key is left out of the body.
            if (isExtralMeal) {
                map.put("extraMealList", lists);
            }
            Gson gson = new Gson();
            String postgson = gson.toJson(map);
            // The map is serialised with Gson and sent as a JSON request body.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), postgson);
            mIdeaApiService
                    .changeDietWhole(body)
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(new DefaultObserver<BasicResponse<FoodPlanMealBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<FoodPlanMealBean> response) {
                            // Reassigning mealBean keeps onItemChildClick and the catch block
                            // working on the plan that is on screen.
                            mealBean = response.getData();
                            loadMealPlan(mealBean);
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while building the request and subscribing reach this block.
            e.printStackTrace();
            ToastUtils.show("请完善个人信息");
            // Rebuilds showAddMeal from the shown plan's breakfast extras, which undoes the flip
            // made by toggleExtraMeal.
            showAddMeal = mealBean.getBreakfast().getExtraFoodList().size() == 0;
            styleAddMeal();
        }
    }

    /** Styles the add-meal button after showAddMeal. */
    private void styleAddMeal() {
        if (!showAddMeal){
            addMealText.setTextColor(Color.WHITE);
            addMealText.setBackgroundResource(R.drawable.renctangle_blue_cirlce_ttbg_gray);
        } else {
            addMealText.setTextColor(getResources().getColor(R.color.light_blue_body));
            addMealText.setBackgroundResource(R.drawable.renctangle_blue_cirlce_ttbg);
        }
    }

    /**
     * Sends the tapped dish with its meal and extra flag to changeDietPlan, swaps the returned
     * dish into mealBean and rebuilds the whole list.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions index foodList directly because the adapter was built from this list in
        // loadMealPlan.
        FoodPlanBean foodPlanBean = foodList.get(position);
        Map<String, Object> map  = new HashMap<>();
        map.put("dish", foodPlanBean);
        MealType mealType = new MealType();
        // The meal label and extra flag are the ones loadMealPlan wrote onto this bean.
        mealType.setIsExtraMeal(foodPlanBean.isExtraMeal());
        mealType.setMeal(foodPlanBean.getMeal());
        map.put("mealType", mealType);
        Gson gson = new Gson();
        String postJson = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postJson);
        HealthDataManager.getService().changeDietPlan(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<FoodPlanBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<FoodPlanBean> response) {
                        FoodPlanBean dishResultBean = response.getData();
                        // isDietType chooses the meal: "0" is breakfast, "1" lunch, and any other
                        // value dinner; this comes from the bean, not from the meal label sent in
                        // the request.
                        if ("0".equals(foodPlanBean.isDietType())) {
                            // getIsExtra equal to "0" selects the meal's extra list; any other
                            // value selects the main list.
                            if ("0".equals(foodPlanBean.getIsExtra())) {
                                List<FoodPlanBean> list = mealBean.getBreakfast().getExtraFoodList();
                                for (int i = 0; i < list.size(); i++){
                                    FoodPlanBean fbean = list.get(i);
                                    // Only the first dish with the same dishId is replaced; if
                                    // none matches, the list stays as it was but the plan is still
                                    // reloaded.
                                    if (foodPlanBean.getDishId() == fbean.getDishId()){
                                        list.set(i, dishResultBean);
                                        break;
                                    }
                                }
                            } else {
                                List<FoodPlanBean> list = mealBean.getBreakfast().getMainFoodList();
                                for (int i = 0; i < list.size(); i++){
                                    FoodPlanBean fbean = list.get(i);
                                    if (foodPlanBean.getDishId() == fbean.getDishId()){
                                        list.set(i, dishResultBean);
                                        break;
                                    }
                                }
                            }
                        } else if ("1".equals(foodPlanBean.isDietType())) {
                            if ("0".equals(foodPlanBean.getIsExtra())) {
                                List<FoodPlanBean> list = mealBean.getLunch().getExtraFoodList();
                                for (int i = 0; i < list.size(); i++){
                                    FoodPlanBean fbean = list.get(i);
                                    if (foodPlanBean.getDishId() == fbean.getDishId()){
                                        list.set(i, dishResultBean);
                                        break;
                                    }
                                }
                            } else {
                                List<FoodPlanBean> list = mealBean.getLunch().getMainFoodList();
                                for (int i = 0; i < list.size(); i++){
                                    FoodPlanBean fbean = list.get(i);
                                    if (foodPlanBean.getDishId() == fbean.getDishId()){
                                        list.set(i, dishResultBean);
                                        break;
                                    }
                                }
                            }
                        } else {
                            if ("0".equals(foodPlanBean.getIsExtra())) {
                                List<FoodPlanBean> list = mealBean.getDinner().getExtraFoodList();
                                for (int i = 0; i < list.size(); i++){
                                    FoodPlanBean fbean = list.get(i);
                                    if (foodPlanBean.getDishId() == fbean.getDishId()){
                                        list.set(i, dishResultBean);
                                        break;
                                    }
                                }
                            } else {
                                List<FoodPlanBean> list = mealBean.getDinner().getMainFoodList();
                                for (int i = 0; i < list.size(); i++){
                                    FoodPlanBean fbean = list.get(i);
                                    if (foodPlanBean.getDishId() == fbean.getDishId()){
                                        list.set(i, dishResultBean);
                                        break;
                                    }
                                }
                            }
                        }
                       // Redraws from the patched mealBean, which also recomputes all totals and
                       // header energies.
                       loadMealPlan(mealBean);
                    }
                });
    }


}
