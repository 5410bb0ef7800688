/*
 * Lists health check records that open chart pages, next to a clock-in button for the blood
 * pressure task. initView reads manageId from an activity-scoped HighPressureFuncModel, wires the
 * list and its item clicks, and loads the records for that id. Tapping a record opens a chart page
 * through the host fragment passed to setSchemeData. The clock-in side works like the sports page:
 * onResume sets the checkbox and button status from hasPunched, and a tap at status 0 posts an
 * "HMBP" punch that marks the task done when it succeeds.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.UserInfoUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.data.bean.CkeckPressureBean
import com.galmelix.dhealth.foodplan.EChartDetailsFragment
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.PressureSugarCheckAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.ClockButton
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import okhttp3.MediaType
import okhttp3.RequestBody

class Clock4BloodMeasureFragment :BaseFragment2() {

    companion object {
        /**
         * Always returns one lazily built shared fragment, so hostFragment, hasPunched and
         * schemeId set on it stay until setSchemeData is called again.
         */
        fun newInstance() = newInstance

        // Single shared instance, created on first access
        val newInstance by lazy {
            Clock4BloodMeasureFragment()
        }
    }

    private var schemeId:String? = ""
    /**
     * Set only through setSchemeData and used to start the chart page; while it is null, item taps
     * open nothing.
     */
    var hostFragment: BaseFragment2? = null
        private set
    /**
     * Replaced as a whole on each load. The click handler indexes it by adapter position, so it
     * has to be the same list the adapter is showing.
     */
    var checkBeans = arrayListOf<CkeckPressureBean>()
    val adapter = PressureSugarCheckAdapter()
    var manageId: String? = ""
        private set

    lateinit var clockButton4: ClockButton

    private var hasPunched: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_high_pressure_daily_vp_4

    /**
     * Only stores the values; the checkbox and button reflect hasPunched from the next onResume.
     */
    fun setSchemeData(parent: BaseFragment2, hasPunched: Boolean, schemeId: String?){
        this.hostFragment = parent
        this.hasPunched = hasPunched
        this.schemeId = schemeId
    }

    override fun initView() {
        val model = ViewModelProviders.of(this.requireActivity()).get(HighPressureFuncModel::class.java)
        // The ViewModel is scoped to the activity, so any fragment in the same activity that reads
        // it sees the same manageId. The cast yields null when no value is set.
        manageId = model.manageId.value as String?

        requireView().findViewById<RecyclerView>(ViewIds.recy_check_pressure).layoutManager = LinearLayoutManager(_mActivity)
        requireView().findViewById<RecyclerView>(ViewIds.recy_check_pressure).adapter = adapter
        // Device code "1" opens the blood pressure chart, anything else the blood sugar chart
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (checkBeans[position].deviceCode.equals("1")) {
                val userProfile = UserInfoUtils.getUser()
                var key = userProfile.ut
                // The query carries the user's ut value, the tapped row's code and the current
                // manageId.
                val url =
                    "https://h5.example/html/app-front/detail2New?ut=$key&code=${checkBeans[position].code}&manageId=$manageId"
                hostFragment?.start(EChartDetailsFragment.newInstance(url, "#41C8FF", "血压"))
            } else {
                val userProfile = UserInfoUtils.getUser()
                var key = userProfile.ut
                val url =
                    "https://h5.example/html/app-front/detail3New?ut=$key&code=${checkBeans[position].code}&manageId=$manageId"
                hostFragment?.start(EChartDetailsFragment.newInstance(url, "#8BA5F0", "血糖"))
            }
        }

        loadCheckBeans(manageId)
    }

    fun loadCheckBeans(manageId: String?) {
        // Clearing first removes old rows while the request runs and keeps taps indexing the list
        // that is on screen.
        checkBeans = arrayListOf()
        adapter.setNewData(checkBeans)
        val map = hashMapOf<String, String>()
        // manageId must not be null here; the !! throws a NullPointerException before any request
        // is made.
        map["manageId"] = manageId!!
        HealthDataManager.getService().listHealthAttributes(
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(
                map
            ))
        )
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe(object : DefaultObserver<BasicResponse<ArrayList<CkeckPressureBean>>>() {
                override fun onSuccess(response: BasicResponse<ArrayList<CkeckPressureBean>>) {
                    // The reply's list replaces checkBeans and goes to the adapter, so click
                    // positions and displayed rows stay in step.
                    checkBeans = response.data
                    adapter.setNewData(checkBeans)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Button status 2: already clocked in, 0: not yet clocked in
        if(hasPunched){
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_4).setImageResource(R.drawable.icon_complete)
            clockButton4.setStaTus(2)
        }else{
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_4).setImageResource(R.drawable.icon_uncomplete)
            clockButton4.setStaTus(0)
            clockButton4.setClickable(true)
        }
    }

    fun initClockButton() {
        clockButton4 = _mActivity.findViewById<ClockButton>(R.id.tv_clock_4)
        clockButton4.setStatus(0)
        clockButton4.setListener(object : ClockButton.ClockButtonListener {
            override fun onClickListener() {
                // Only status 0 submits, so taps on a button already set to 2 are ignored.
                if (clockButton4.getStatus() == 0) {
                    submitBloodPressure()
                }
            }
            override fun onTimesUpListener() {
                clockButton4.timesUp()
            }
        })
    }

    fun submitBloodPressure() {
        val map = hashMapOf<String,String>()
        // A null schemeId is sent as an empty string along with type "HMBP".
        map["interventionId"] = schemeId ?: ""
        map["type"] ="HMBP"
        HealthDataManager.getService().addMedicinePunchCard(
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        )
            // Bound to this fragment's lifecycle
            .compose(RxLifecycleUtils.bindLifecycle(this@Clock4BloodMeasureFragment))
            .subscribe(object : DefaultObserver<BasicResponse<*>>() {
                override fun onSuccess(response : BasicResponse<*>?) {
                    // Setting the flag means a later onResume shows the done icon and status 2
                    // instead of resetting the button.
                    hasPunched = true
                    clockButton4.punchSuccess()
                    requireView().findViewById<ImageView>(ViewIds.iv_checkbox_4).setImageResource(R.drawable.icon_complete)
                }
            })
    }

    override fun initData() {
        // Only the clock button is set up here; the list and its first load happen in initView.
        initClockButton()
    }

}
