/*
 * Shows a list of sport items and a clock-in button for one daily hypertension task, and posts the
 * clock-in to the server. A caller hands in the sports list, the punched flag and the scheme id
 * through setSportsData. onResume then loads the sports into the adapter and sets the checkbox
 * icon and button status from the flag. initData wires the RecyclerView and finds the button in
 * the host activity. A tap on that button calls submitSport only while its status is 0, and a
 * successful reply marks the task done.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellanor.common.utils.RxLifecycleUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.DailyClockSports3Adapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Sport
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.ClockButton
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import okhttp3.MediaType
import okhttp3.RequestBody

class Clock3SportsFragment : BaseFragment2() {

    /**
     * Created once per fragment instance; onResume replaces its data on every resume rather than
     * rebuilding it.
     */
    private val adapter = DailyClockSports3Adapter()

    private var sports: List<Sport>? = null
    private var hasPunched: Boolean = false
    private var schemeId:String? = ""

    /**
     * Found in the host activity's views, not this fragment's, by initClockButton. onResume uses
     * it, so if initClockButton has not run yet the lateinit access throws.
     */
    lateinit var clockButton3: ClockButton

    fun setHasPunched(hasPunched: Boolean){
        this.hasPunched = hasPunched
    }

    /**
     * Only stores the values; nothing on screen changes until the next onResume reads these
     * fields.
     */
    fun setSportsData(sportsList: List<Sport>?, hasPunched: Boolean, schemeId: String?){
        this.sports = sportsList
        this.hasPunched = hasPunched
        this.schemeId = schemeId
    }

    companion object {
        /**
         * Both accessors return the same lazily built fragment, so fields set through
         * setSportsData stay on it between uses until set again.
         */
        fun newInstance() = newInstance
        fun getInstance() = newInstance
        // Single shared instance, created on first access
        val newInstance by lazy {
            Clock3SportsFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_high_pressure_daily_vp_3

    override fun initView() {

    }

    override fun onResume() {
        super.onResume()
        // The stored list is handed over as is, including when it is null because setSportsData
        // was never called or was given null.
        adapter.setNewData(sports)
        // Button status 2: already clocked in, 0: not yet clocked in
        if(hasPunched){
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_3).setImageResource(R.drawable.icon_complete)
            clockButton3.setStaTus(2)
        }else{
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_3).setImageResource(R.drawable.icon_uncomplete)
            clockButton3.setStaTus(0)
            clockButton3.setClickable(true)
        }
    }

    fun initClockButton() {
        clockButton3 = _mActivity.findViewById<ClockButton>(R.id.tv_clock_3)
        clockButton3.setStatus(0)
        clockButton3.setListener(object : ClockButton.ClockButtonListener {
            override fun onClickListener() {
                // Only status 0 triggers a submit, so taps on a button already set to 2 do
                // nothing.
                if (clockButton3.getStatus() == 0) {
                    submitSport()
                }
            }
            override fun onTimesUpListener() {
                clockButton3.timesUp()
            }
        })
    }

    fun submitSport() {
        val map = hashMapOf<String,String>()
        // A null schemeId goes out as an empty string, e.g. the JSON body carries interventionId
        // "" with type "HMSport".
        map["interventionId"] = schemeId ?: ""
        map["type"] ="HMSport"
        HealthDataManager.getService().addMedicinePunchCard(
            RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        )
            // Bound to this fragment's lifecycle
            .compose(RxLifecycleUtils.bindLifecycle(this@Clock3SportsFragment))
            .subscribe(object : DefaultObserver<BasicResponse<*>>() {
                override fun onSuccess(response : BasicResponse<*>?) {
                    clockButton3.punchSuccess()
                    requireView().findViewById<ImageView>(ViewIds.iv_checkbox_3).setImageResource(R.drawable.icon_complete)
                    // Updating the flag keeps a later onResume from resetting the button to status
                    // 0 and the unchecked icon.
                    setHasPunched(true)
                }
            })
    }

    override fun initData() {
        setupRecyclerView()
        initClockButton()
    }

    fun setupRecyclerView() {
        // Vertical and not reversed, so the first sport sits at the top.
        val linearLayoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_sports_3).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_sports_3).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
