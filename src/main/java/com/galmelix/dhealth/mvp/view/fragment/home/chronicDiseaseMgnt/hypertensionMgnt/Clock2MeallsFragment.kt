/*
 * Splits a day's meal list into breakfast, lunch and supper, shows each group in its own
 * RecyclerView with a calorie total, and lets the user submit a meal punch for the current scheme.
 * setData groups meals by type and sums their cal values into three fields. onResume reformats
 * those fields, so the totals survive a pause and resume without a new setData call. The clock
 * button and checkbox follow hasPunched in setData and onResume, onPause resets them to the
 * unpunched look, and a successful submitMeal marks them complete. setData needs initData to have
 * run first, because it touches the view and clockButton2.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.DailyClockMeal2Adapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Meal
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.ClockButton
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.utils.RxLifecycleUtils
import okhttp3.MediaType
import okhttp3.RequestBody

class Clock2MeallsFragment : BaseFragment2() {
    companion object {
        fun newInstance() = newInstance
        fun getInstance() = newInstance
        /**
         * The lazy delegate keeps one instance, so both accessors return the same fragment object.
         */
        val newInstance: Clock2MeallsFragment by lazy { Clock2MeallsFragment() }
    }

    private var schemeId: String? = ""
    lateinit var clockButton2: ClockButton
    private var hasPunched = false
    fun setHasPunched(hasPunched: Boolean) {
        this.hasPunched = hasPunched
    }

    private val breakfastAdapter = DailyClockMeal2Adapter()
    private val lunchAdapter = DailyClockMeal2Adapter()
    private val supperAdapter = DailyClockMeal2Adapter()
    /**
     * Running totals filled by setData and read back by onResume; they stay 0 until the first
     * setData call.
     */
    private var caloriesBreakfast = 0F
    private var caloriesLunch = 0F
    private var caloriesSupper = 0F

    /**
     * Throws if called before the view is created or before initClockButton has assigned
     * clockButton2.
     */
    fun setData(mealList: List<Meal>, hasPunched: Boolean, schemeId: String?) {
        this.schemeId = schemeId
        this.hasPunched = hasPunched
        // status 2: already punched, status 0: not punched yet
        if (hasPunched) {
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_2).setImageResource(R.drawable.icon_complete)
            clockButton2.setStaTus(2)
            clockButton2.isClickable = false
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_2).setImageResource(R.drawable.icon_uncomplete)
            clockButton2.setStaTus(0)
            clockButton2.isClickable = true
        }

        val meals1 = mutableListOf<Meal>()
        val meals2 = mutableListOf<Meal>()
        val meals3 = mutableListOf<Meal>()
        // The totals are reset before summing so that a second setData call does not add onto the
        // earlier figures.
        caloriesBreakfast = 0F
        caloriesLunch = 0F
        caloriesSupper = 0F
        // Type "0" is breakfast, "1" is lunch and "2" is supper; a meal with any other type is
        // left out of every list and every total, and a null cal adds 0.
        mealList.forEach { meal ->
            when (meal.type) {
                "0" -> {
                    meals1.add(meal)
                    caloriesBreakfast += meal.cal?.toFloat() ?: 0F
                }
                "1" -> {
                    meals2.add(meal)
                    caloriesLunch += meal.cal?.toFloat() ?: 0F
                }
                "2" -> {
                    meals3.add(meal)
                    caloriesSupper += meal.cal?.toFloat() ?: 0F
                }
            }
        }
        // For example, breakfast meals with cal 120.5 and 80 sum to 200.5, which is formatted as
        // 200.50 and shown as 200.50kCal; format uses the default locale, so the decimal separator
        // can differ.
        val breakfast = "%.2f".format(caloriesBreakfast)
        val lunch = "%.2f".format(caloriesLunch)
        val supper = "%.2f".format(caloriesSupper)
        requireView().findViewById<TextView>(ViewIds.clock_meal_total_calorie_breakfast).text = "$breakfast"+"kCal"
        requireView().findViewById<TextView>(ViewIds.clock_meal_total_calorie_lunch).text = "$lunch"+"kCal"
        requireView().findViewById<TextView>(ViewIds.clock_meal_total_calorie_supper).text = "$supper"+"kCal"

        breakfastAdapter.setNewData(meals1)
        lunchAdapter.setNewData(meals2)
        supperAdapter.setNewData(meals3)
    }

    /**
     * Both branches are reapplied, so the unpunched look set in onPause is replaced by the stored
     * state when the fragment returns.
     */
    override fun onResume() {
        super.onResume()
        if (hasPunched) {
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_2).setImageResource(R.drawable.icon_complete)
            clockButton2.setStaTus(2)
            clockButton2.isClickable = false
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_2).setImageResource(R.drawable.icon_uncomplete)
            clockButton2.setStaTus(0)
            clockButton2.isClickable = true
        }
        val breakfast = "%.2f".format(caloriesBreakfast)
        val lunch = "%.2f".format(caloriesLunch)
        val supper = "%.2f".format(caloriesSupper)
        requireView().findViewById<TextView>(ViewIds.clock_meal_total_calorie_breakfast).text = "$breakfast"+"kCal"
        requireView().findViewById<TextView>(ViewIds.clock_meal_total_calorie_lunch).text = "$lunch"+"kCal"
        requireView().findViewById<TextView>(ViewIds.clock_meal_total_calorie_supper).text = "$supper"+"kCal"
    }

    override fun initView() {

    }

    override fun initData() {
        initRecycler()
        initClockButton()
    }

    override fun getLayoutId(): Int = R.layout.fragment_high_pressure_daily_vp_2

    /**
     * Shows the unpunched state on every pause regardless of hasPunched; the flag itself is kept,
     * so onResume restores the completed look.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<ImageView>(ViewIds.iv_checkbox_2).setImageResource(R.drawable.icon_uncomplete)
        clockButton2.setStaTus(0)
        clockButton2.isClickable = true
    }

    /**
     * Each meal group gets its own LinearLayoutManager, because a RecyclerView layout manager can
     * be attached to only one RecyclerView at a time.
     */
    fun initRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_meal_2_1).layoutManager =
            LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_meal_2_1).adapter = breakfastAdapter

        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_meal_2_2).layoutManager =
            LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_meal_2_2).adapter = lunchAdapter

        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_meal_2_3).layoutManager =
            LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_meal_2_3).adapter = supperAdapter

    }

    fun initClockButton() {
        // The button is looked up in the host activity rather than in this fragment's view, so
        // tv_clock_2 must exist there.
        clockButton2 = _mActivity.findViewById(R.id.tv_clock_2)
        clockButton2.setStatus(0)
        clockButton2.setClockButtonListener(object : ClockButton.ClockButtonListener {
            override fun onClockClick() {
                // Only status 0, the not-punched state, triggers a submit; clicks in any other
                // status do nothing.
                if (clockButton2.getStatus() == 0) {
                    submitMeal()
                }
            }

            override fun onClockEnd() {
                clockButton2.endClock()
            }
        })

    }

    fun submitMeal() {
        // Posts to the same addMedicinePunchCard endpoint as the medicine punch; only the type
        // value HMMeal sets the two requests apart.
        val map = hashMapOf("interventionId" to schemeId.orEmpty(), "type" to "HMMeal")
        var body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        HealthDataManager
            .getService()
            .addMedicinePunchCard(body)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<Any?>>() {
                // On success the button goes to its completed look and hasPunched becomes true, so
                // later resumes keep the checkbox complete.
                override fun onSuccess(response: BasicResponse<Any?>) {
                    clockButton2.completeClock()
                    requireView().findViewById<ImageView>(ViewIds.iv_checkbox_2).setImageResource(R.drawable.icon_complete)
                    setHasPunched(true)
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
