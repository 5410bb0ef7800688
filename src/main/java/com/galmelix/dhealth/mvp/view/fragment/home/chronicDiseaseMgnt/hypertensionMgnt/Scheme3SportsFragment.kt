/*
 * Shows one day of the weekly sports plan and turns its calorie figures into walking steps,
 * equivalent exercise minutes and a three-part chart. initData takes the activity-scoped
 * HighPressureFuncModel and sets up the sport list; initWeekList then selects today and starts the
 * first loadSportsScheme. Each load, and each day tap, requests getSportsScheme with the model's
 * manageId and the selected day. It fills the summary texts and the list, then calls
 * updateSummary, which recomputes the calorie fields from zero. iv_more opens the "more" panel and
 * the close icon hides it, each rotating iv_more.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellanor.common.utils.RxLifecycleUtils
import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.SchemeSportsAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.WeekAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Sport
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.SportsSchemeData
import com.galmelix.dhealth.utils.WeekDayUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import kotlinx.android.synthetic.main.fragment_high_pressure_mgnt_scheme3_sports.*
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Scheme3SportsFragment : BaseFragment2(), BaseQuickAdapter.OnItemClickListener {
    /**
     * These totals hold only the last loaded day's figures; updateSummary clears them before
     * adding.
     */
    private var totalCalories = 0f

    private var walkingSteps = 0

    private var type0Calories = 0f
    private var type1Calories = 0f//有氧
    private var type2Calories = 0f//抗阻
    private var type3Calories = 0f//拉伸

    private var jogging = 0
    private var biking = 0
    private var batmiton = 0
    private var swimming = 0

    private lateinit var viewModel: HighPressureFuncModel
    /**
     * Day sent to the server, "1" for Monday through "7" for Sunday; set from today in
     * initWeekList and from taps in onItemClick.
     */
    private var mSelectedDay = "1"

    companion object {
        fun newInstance() = getInstance()
        /**
         * Both factory methods return the same lazily created instance.
         */
        fun getInstance(): Scheme3SportsFragment {
            return newInstanceHolder
        }

        private val newInstanceHolder: Scheme3SportsFragment by lazy {
            Scheme3SportsFragment()
        }


        /**
         * Held in the companion, so every instance shares it; it is used only in the minute
         * conversions in updateSummary and starts at 60.
         */
        private var weight = 60.0f

        fun setWeight(weight: Float) {
            Scheme3SportsFragment.weight = weight
        }
    }

    val sportsAdapter = SchemeSportsAdapter()

    override fun initView() {
        toolbar3.setNavigationOnClickListener { v -> this._mActivity.finish() }
    }

    override fun initData() {
        // Scoped to the activity, so its manageId is shared with that activity's other fragments;
        // it must be assigned before initWeekList triggers the first load.
        viewModel = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)

        iv_sports_type_close.setOnClickListener {
            rl_sports_more.visibility = View.GONE
            // 旋转动画效果
            animateMoreButton(true)
        }

        initSportTypeList()
        initWeekList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_mgnt_scheme3_sports
    }


    fun initSportTypeList() {
        rcylr_sport_type.layoutManager = LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
        rcylr_sport_type.adapter = sportsAdapter
    }

    fun loadSportsScheme() {
        if (rl_sports_more.visibility == View.VISIBLE) {
            rl_sports_more.visibility = View.GONE
        }
        var api = HealthDataManager.getService()
        api.getSportsScheme(viewModel.manageId.value, mSelectedDay).compose(
            RxLifecycleUtils.bindToLifecycle(
                this
            )
        ).subscribe(object : DefaultObserver<BasicResponse<SportsSchemeData>>() {

            override fun onSuccess(t: BasicResponse<SportsSchemeData>) {
                val data = t.data
                sports_duration.text = data.summary.duration
                _sports_freq.text = data.summary.frequency
                sports_intensity.text = data.summary.intensity
                sports_type.text = data.summary.type
                //设置本周运动周总结
                var newData = ArrayList<Sport>()
                // Entries with a null or "0" typeCode are dropped, so both the list and
                // updateSummary see only the other types.
                data.sportList.forEach {
                    if (it.typeCode != null && it.typeCode != "0") {
                        newData.add(it)
                    }
                }
                sportsAdapter.setNewData(newData)
                updateSummary(newData)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }
        })
    }

    /**
     *  累加每项运动的消耗热量 cost，并更新运动总结
     */
    fun updateSummary(sportsList: List<Sport>) {
        // Must run first; otherwise a second load would add onto the previous day's totals.
        resetTotals()
        // Accumulate calorie sums based on sport data
        for (sport in sportsList) {
            totalCalories += sport.cost.toFloat()
            when (sport.typeCode) {
                "0" -> type0Calories += sport.cost.toFloat()
                "1" -> type1Calories += sport.cost.toFloat()
                "2" -> type2Calories += sport.cost.toFloat()
                "3" -> type3Calories += sport.cost.toFloat()
            }
        }
        // 总消耗热量换算步数，每步按 0.04 计
        walkingSteps = (totalCalories / 0.04f).toInt()

        // 总消耗/ 时间比 【 ((weight * 12.6 + 566)/ 1440)】
        val totalCalory_div = totalCalories / ((weight * 12.6 + 566) / 1440)
        // 慢跑  分钟/8
        jogging = (totalCalory_div / 8).toInt()
        // Each minute value divides the same figure by a fixed factor and truncates it. With
        // weight 60 the divisor is (60*12.6+566)/1440 ≈ 0.918, so 100 kcal gives about 108.9,
        // which yields jogging 13, biking 31, badminton 19 and swimming 18 minutes; steps are
        // 100/0.04 = 2500.
        biking = (totalCalory_div / 3.5).toInt()
        batmiton = (totalCalory_div / 5.5).toInt()
        swimming = (totalCalory_div / 6).toInt()

        tv_jogging_value.text = "${jogging}分钟"
        tv_biking_value.text = "${biking}分钟"
        tv_batmiton_value.text = "${batmiton}分钟"
        tv_swimming_value.text = "${swimming}分钟"

        // The listener is set again on every update, so the more button only opens the panel after
        // the first successful load.
        iv_more.setOnClickListener {
            rl_sports_more.visibility = View.VISIBLE
            //旋转动画
            animateMoreButton(false)
        }

        tv_calorie_sum.text = totalCalories.toString()
        tv_walking_sum.text = walkingSteps.toString()

        // Only types 1 to 3 are shown and charted, and the three values pair with the three
        // colours in the same order.
        tv_kcal_value_youyang.text = type1Calories.toString()
        tv_kcal_value_kangzu.text = type2Calories.toString()
        tv_kcal_value_lashen.text = type3Calories.toString()

        // 运动概况
        circle_sports_status.update(
            floatArrayOf(type1Calories, type2Calories, type3Calories),
            arrayOf("#FD5181", "#7CB5EC", "#FAB350"), null
        )
    }

    /**
     * Uses a linear interpolator and keeps the end state after rotating. isClickable is false when
     * called on opening and true when called on closing, so iv_more cannot reopen a panel that is
     * already open.
     */
    fun animateMoreButton(isClickable: Boolean) {
        val rotateAnimation = AnimationUtils.loadAnimation(_mActivity, R.anim.rotate)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.fillAfter = true
        iv_more.animation = rotateAnimation
        iv_more.startAnimation(rotateAnimation)
        iv_more.isClickable = isClickable
    }

    fun resetTotals() {
        totalCalories = 0f
        walkingSteps = 0
        type0Calories = 0f
        type1Calories = 0f
        type2Calories = 0f
        type3Calories = 0f
    }

    /**
     * Fills the horizontal day strip, marks today as both today and selected, and loads that day's
     * plan before the click listener is attached.
     */
    fun initWeekList() {
        recy_week_3_sports.layoutManager = LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        val adapter = WeekAdapter()
        recy_week_3_sports.adapter = adapter
        val weekDays = WeekDayUtils.getWeekDaysFor(Locale.CHINESE)
        adapter.setNewData(weekDays)
        //计算今天
        val today = Date()

        val cal = Calendar.getInstance()
        cal.setFirstDayOfWeek(Calendar.MONDAY)
        val startTime = today
        cal.time = startTime


        // Calendar 中 1为星期日，2为星期一 ... 7为星期六；换算为周一为1，周日为7
        var mathWeek: Int = cal.get(Calendar.DAY_OF_WEEK) - 1
        if (mathWeek == 0) {
            mathWeek = 7
        }
        // Adapter positions start at zero: Wednesday gives DAY_OF_WEEK 4, mathWeek 3, position 2
        // and day "3".
        adapter.setTodayPosition(mathWeek - 1)
        adapter.setSelectedPosition(mathWeek - 1)
        mSelectedDay = mathWeek.toString()

        loadSportsScheme()

        adapter.onItemClickListener = this
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Only taps from the week adapter change the day; position 0 maps to day "1".
        if (adapter is WeekAdapter) {
            adapter.setSelectedPosition(position)
            //处理临时界面数据
            mSelectedDay = (position + 1).toString()
            loadSportsScheme()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
