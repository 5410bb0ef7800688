/*
 * Shows a list of medicines in a vertical RecyclerView and lets the user submit a medicine punch
 * for the current scheme through a clock button. A parent passes in the list, the punched flag and
 * the scheme id through setData. setData touches the view and clockButton1, so initData must
 * already have bound the recycler and looked up the button. onResume redraws from the stored
 * fields. A successful submitMedicine switches the button and checkbox to the completed look and
 * records the punch in hasPunched.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.DailyClockMedicine1Adapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Medicine
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.ClockButton
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.utils.RxLifecycleUtils
import okhttp3.MediaType
import okhttp3.RequestBody

class Clock1MedicineFragment : BaseFragment2() {
    companion object {
        fun newInstance() = newInstance
        fun getInstance() = newInstance
        /**
         * The lazy delegate creates one fragment per process, so newInstance and getInstance both
         * return that same object rather than a fresh one.
         */
        val newInstance: Clock1MedicineFragment by lazy { Clock1MedicineFragment() }
    }

    /**
     * Sent as interventionId on submit; a null value goes out as an empty string through orEmpty.
     */
    private var schemeId: String? = ""
    private var hasPunched = false
    fun setHasPunched(hasPunched: Boolean) {
        this.hasPunched = hasPunched
    }

    private val adapter = DailyClockMedicine1Adapter()
    private var medicines: List<Medicine>? = null

    lateinit var clockButton1: ClockButton
    /**
     * Calls requireView and reads the lateinit clockButton1, so it throws if called before the
     * view exists or before initClockButton has assigned the button.
     */
    fun setData(medicineList: List<Medicine>, hasPunched: Boolean, schemeId: String?) {
        this.schemeId = schemeId
        this.medicines = medicineList
        this.hasPunched = hasPunched
        adapter.setNewData(this.medicines)

        // status 2: already punched, status 0: not punched yet
        if (hasPunched) {
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_1).setImageResource(R.drawable.icon_complete)
            clockButton1.setStaTus(2)
            clockButton1.isClickable = false
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_1).setImageResource(R.drawable.icon_uncomplete)
            clockButton1.setStaTus(0)
            clockButton1.isClickable = true
        }

    }

    /**
     * Only the punched case is reapplied here; when hasPunched is false, the button and checkbox
     * keep whatever state they last had.
     */
    override fun onResume() {
        super.onResume()
        adapter.setNewData(this.medicines)
        if (hasPunched) {
            requireView().findViewById<ImageView>(ViewIds.iv_checkbox_1).setImageResource(R.drawable.icon_complete)
            clockButton1.setStaTus(2)
            clockButton1.isClickable = false
        }

    }

    override fun initView() {

    }

    override fun initData() {
        initRecycler()
        initClockButton()
    }

    override fun getLayoutId(): Int = R.layout.fragment_high_pressure_daily_vp_1

    fun initRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_medicine_1).layoutManager =
            LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rcyr_clock_medicine_1).adapter = adapter

    }

    fun initClockButton() {
        // The button is looked up in the host activity, not in this fragment's view, so tv_clock_1
        // must exist in the activity's layout.
        clockButton1 = _mActivity.findViewById(R.id.tv_clock_1)
        clockButton1.setStatus(0)
        clockButton1.setClockButtonListener(object : ClockButton.ClockButtonListener {
            override fun onClockClick() {
                // Status 0 is the not-punched state, so a click while the button shows status 2
                // sends nothing.
                if (clockButton1.getStatus() == 0) {
                    submitMedicine()
                }
            }

            override fun onClockEnd() {
                clockButton1.endClock()
            }
        })

    }

    fun submitMedicine() {
        // For example, a schemeId of 42 yields a JSON object with interventionId 42 and type
        // HMMedicine; HashMap does not fix the key order.
        val map = hashMapOf("interventionId" to schemeId.orEmpty(), "type" to "HMMedicine")
        var body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        HealthDataManager
            .getService()
            .addMedicinePunchCard(body)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<Any?>>() {
                // Only the success path updates the UI here; on failure the button and hasPunched
                // are left unchanged by this code.
                override fun onSuccess(response: BasicResponse<Any?>) {
                    clockButton1.completeClock()
                    setHasPunched(true)
                    requireView().findViewById<ImageView>(ViewIds.iv_checkbox_1).setImageResource(R.drawable.icon_complete)
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
