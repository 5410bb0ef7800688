/*
 * Shows a one-day meal plan for a hypertension management screen, with the day picked from a
 * horizontal week strip. initData first takes the activity-scoped HighPressureFuncModel. It then
 * sets up the week strip, which marks today, sets the day code and sends the first loadMealScheme
 * request. Each response is split into breakfast, lunch and supper lists, and its nutrients are
 * summed into fields that updateSummary turns into an energy total, percentages and a chart.
 * Tapping another day reloads through the same path, while the food-group table stays fixed.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellanor.common.utils.RxLifecycleUtils
import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.SchemeMeal2Adapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.SchemeMeal2MineralAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.WeekAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Meal
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.MealSchemeData
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Mineral
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.WeekDayUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import kotlinx.android.synthetic.main.fragment_high_pressure_mgnt_scheme2_meals.*
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 配餐方案
 */
class Scheme2MealsFragment : BaseFragment2(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Energy of the currently shown day; each response replaces it rather than adding to it, so
     * resetTotals leaves it alone.
     */
    var totalEnergy = 0f
    private var totalGram = 0f
    /**
     * These four nutrient totals are added to for every meal of a response and keep their values
     * between day switches, so resetTotals must zero them before each accumulation.
     */
    var carbohydrate = 0f //碳水
    var fat = 0f //脂肪
    var protein = 0f //蛋白质
    var cellulose = 0f //纤维素

    var breakfastAdapter = SchemeMeal2Adapter()
    var lunchAdapter = SchemeMeal2Adapter()
    var supperAdapter = SchemeMeal2Adapter()

    private val mineralAdapter = SchemeMeal2MineralAdapter()
    /**
     * Day code sent to the server as a string; initWeekView overwrites this default before the
     * first request is made.
     */
    private var selectedDay = "2"
    private lateinit var viewModel: HighPressureFuncModel

    companion object {
        fun newInstance() = newInstance

        /**
         * The lazy delegate creates the fragment once, so every newInstance call returns that same
         * object.
         */
        val newInstance: Scheme2MealsFragment by lazy {
            Scheme2MealsFragment()
        }
    }

    override fun initView() {
        toolbar2.setNavigationOnClickListener {
            _mActivity.finish()
        }
    }

    override fun initData() {

        // Scoped to the activity, so a manageId set elsewhere in that activity is visible here; it
        // must be assigned before initWeekView, which already sends a request that reads it.
        viewModel = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)

        initWeekView()
        initMealRecyclers()
        initMineralRecycler()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_mgnt_scheme2_meals
    }

    fun loadMealScheme() {
        // The cast fails at runtime if manageId is still null, so the id has to be in the shared
        // model before this fragment's data is initialised.
        val manageId = viewModel.manageId.value as String
        HealthDataManager.getService().getMealScheme( manageId,selectedDay)
            .compose(RxLifecycleUtils.applySchedulers(this))
            .subscribe(object :
                DefaultObserver<BasicResponse<MealSchemeData>>() {

                override fun onError(e: Throwable) {
                    // Nothing is cleared on failure, so the lists and totals of the previously
                    // loaded day stay on screen.
                    super.onError(e)
                }

                override fun onSuccess(response: BasicResponse<MealSchemeData>) {
                    val resultData: MealSchemeData = response.data
                    val list0 = arrayListOf<Meal>()
                    val list1 = arrayListOf<Meal>()
                    val list2 = arrayListOf<Meal>()
                    var sum0 = 0f
                    var sum1 = 0f
                    var sum2 = 0f
                    //0 是朝食 1 午餐 2晚餐
                    resetTotals()
                    // Meals whose type is not 0, 1 or 2 go into no list and no calorie sum, yet
                    // their nutrients are still counted below; a missing cal adds 0.
                    resultData.mealList.forEach {
                        when (it.type) {
                            "0" -> { //朝食
                                list0.add(it)
                                sum0 += it.cal?.toFloat() ?: 0f
                            }
                            "1" -> { //午餐
                                list1.add(it)
                                sum1 += it.cal?.toFloat() ?: 0f
                            }
                            "2" -> { //晚餐
                                list2.add(it)
                                sum2 += it.cal?.toFloat() ?: 0f
                            }
                        }

                        carbohydrate += it.carb?.toFloat() ?: 0f
                        cellulose += it.cellulose?.toFloat() ?: 0f
                        fat += it.fat?.toFloat() ?: 0f
                        protein += it.protein?.toFloat() ?: 0f
                    }

                    // Example: breakfast 300.5, lunch 500 and supper 0 give 800.5. updateSummary
                    // shows this as 800 because toInt truncates, while the per-meal labels read
                    // 300.50kCal and 500.00kCal.
                    totalEnergy = (sum0 + sum1 + sum2)

                    updateSummary()
                    //更新三餐总热量
                    val str0 = String.format("%.2f", sum0)
                    val str1 = String.format("%.2f", sum1)
                    val str2 = String.format("%.2f", sum2)

                    meal_total_calorie_breakfast.text = str0 + "kCal"
                    meal_total_calorie_lunch.text = str1 + "kCal"
                    meal_total_calorie_supper.text = str2 + "kCal"

                    breakfastAdapter.setNewData(list0)
                    lunchAdapter.setNewData(list1)
                    supperAdapter.setNewData(list2)
                }
            })
    }

    fun resetTotals() {
        carbohydrate = 0f
        cellulose = 0f
        fat = 0f
        protein = 0f
    }


    fun initWeekView() {
        recy_week_2_meals.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        val weekAdapter = WeekAdapter()
        recy_week_2_meals.adapter = weekAdapter
        weekAdapter.setNewData(WeekDayUtils.getWeekDaysFor(Locale.CHINESE))
        //setting todayPosition
        val today = Date()
        val c = Calendar.getInstance()
        c.firstDayOfWeek = Calendar.MONDAY
        c.time = today
        // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7 whatever firstDayOfWeek is set to.
        // The formula maps Monday 2 to 2 and Sunday 1 to (6%7)+2=8. For example, Wednesday 4 gives
        // (9%7)+2=4, which is day code 3 and list position 2.
        val nums = (c[Calendar.DAY_OF_WEEK] + 5) % 7 + 2
        //周一到周日 2-8 -> 0-6
        weekAdapter.setTodayPosition((nums - 1) - 1)
        weekAdapter.setSelectedPosition((nums - 1) - 1)
        // The day code is Monday=1 … Sunday=7, the same scheme onItemClick uses (position + 1).
        selectedDay = (nums - 1).toString()
        loadMealScheme()
        // The listener is attached after the first load, so the initial request comes from today's
        // date rather than from a click.
        weekAdapter.onItemClickListener = this
    }

    fun updateSummary() {
        // Cellulose is left out of the gram base, so the three percentages cover only
        // carbohydrate, fat and protein.
        totalGram = carbohydrate + fat + protein
        tv_engySum.text = totalEnergy.toInt().toString() //计算完后数据写上去

        // toInt truncates, so 33.3, 33.3 and 33.4 g show 33%, 33% and 33%. With an empty meal list
        // totalGram is 0, the division gives NaN, and toInt turns that into 0%.
        val carPrecent = (carbohydrate / totalGram * 100).toInt()
        val fatPrecent = (fat / totalGram * 100).toInt()
        val procentPrecent = (protein / totalGram * 100).toInt()
        tv_carbohydrate_progress.text = "$carPrecent%"
        tv_fat_progress.text = "$fatPrecent%"
        tv_protein_progress.text = "$procentPrecent%"

        // Values and colour strings are paired by index, in the order carbohydrate, fat, protein.
        circle_statics.update(
            floatArrayOf(carbohydrate, fat, protein),
            arrayOf("#4DD3C3", "#FD5181", "#FAB350"),
            null
        )
    }

    /**
     * Each meal list gets its own vertical layout manager; the adapters stay empty until the
     * response in loadMealScheme calls setNewData.
     */
    fun initMealRecyclers() {
        rcyr_scheme_meal_2_1.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        rcyr_scheme_meal_2_1.adapter = breakfastAdapter

        rcyr_scheme_meal_2_2.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        rcyr_scheme_meal_2_2.adapter = lunchAdapter

        rcyr_scheme_meal_2_3.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        rcyr_scheme_meal_2_3.adapter = supperAdapter

    }

    fun initMineralRecycler() {
        rcyr_scheme_mineral_2.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        rcyr_scheme_mineral_2.adapter = mineralAdapter

        // Fixed table of twelve label and amount pairs, built here and never reloaded, so
        // switching days does not change it.
        val schemeList = arrayListOf<Mineral>()
        schemeList.add(Mineral("谷薯类", "250～400"))
        schemeList.add(Mineral("大豆类", "40～50"))
        schemeList.add(Mineral("蔬菜类", "300～500"))
        schemeList.add(Mineral("水果类", "200～350"))
        schemeList.add(Mineral("畜禽肉", "40～75"))
        schemeList.add(Mineral("奶及奶制品类", "300ml"))
        schemeList.add(Mineral("蛋类", "40～50"))
        schemeList.add(Mineral("水产品", "40～75"))
        schemeList.add(Mineral("油", "＜25～30"))
        schemeList.add(Mineral("盐", "＜6"))
        schemeList.add(Mineral("水 ", "≥1500～1700ml"))
        schemeList.add(Mineral("糖", "＜25"))
        mineralAdapter.setNewData(schemeList)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Only the week strip's adapter is handled; clicks from any other adapter routed here do
        // nothing.
        when (adapter) {
            is WeekAdapter -> {
                adapter.setSelectedPosition(position)
                // Position 0 to 6 becomes day code 1 to 7, the same mapping initWeekView derives
                // from today's date.
                selectedDay = (position + 1).toString()
                loadMealScheme()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
