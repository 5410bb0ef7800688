/*
 * Shows one daily check-in page of a care plan: a list of measurement items fetched from the
 * server, a clock button that records the day's check-in, and a shortcut to a chart page. initView
 * reads manageId from the activity-scoped HighPressureFuncModel, wires the adapter and loads the
 * list. initData binds the clock button, and onResume later reads that button to reflect
 * hasPunched. Chart pages are pushed onto the parent given through bindArguments, and a successful
 * submit marks the day as punched.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.CkeckPressureBean
import com.galmelix.dhealth.foodplan.EChartDetailsFragment
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.PressureSugarCheckAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.ClockButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.UserInfoUtils
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import kotlinx.android.synthetic.main.fragment_high_pressure_daily_vp_5.*
import okhttp3.MediaType
import okhttp3.RequestBody

class Clock5HyperGlymeciaFragment : BaseFragment2(), BaseQuickAdapter.OnItemClickListener {

    /**
     * getInstance and newInstance return one lazily created instance, so every caller shares the
     * same fragment and whatever bindArguments last stored in it.
     */
    companion object {
        fun getInstance() = newInstance
        val newInstance by lazy { Clock5HyperGlymeciaFragment() }
    }

    /**
     * 动态存储显示添加fragment
     */
    internal var parentFragment: BaseFragment2? = null

    /**
     * parentFragment stays null until this runs, and until then the safe calls on it make chart
     * clicks do nothing.
     */
    fun bindArguments(parent: BaseFragment2, hasPunched: Boolean, schemeId: String?) {

        this.parentFragment = parent
        this.hasPunched = hasPunched
        this.schemeId = schemeId
    }

    private var hasPunched: Boolean = false
    var manageId: String? = ""
    var schemeId: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_daily_vp_5
    }

    lateinit var clockButton5: ClockButton
    /**
     * Always the list the adapter was last given, because loadCheckList assigns both together; the
     * row click handler indexes it by adapter position.
     */
    var listCheckBeans = ArrayList<CkeckPressureBean>()
    val adapter = PressureSugarCheckAdapter()

    /**
     * clockButton5 is lateinit, so bindClockButton, called from initData, must run before this or
     * the access throws. A punched day shows the complete icon and status 2; otherwise it gets
     * status 0 and the button is made clickable again.
     */
    override fun onResume() {
        super.onResume()
        if (hasPunched) {
            iv_checkbox_5.setImageResource(R.drawable.icon_complete)
            clockButton5.setStaTus(2)
        } else {
            iv_checkbox_5.setImageResource(R.drawable.icon_uncomplete)
            clockButton5.setStaTus(0)
            clockButton5.isClickable = true
        }
    }

    override fun initView() {


        val model = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)
        manageId = model.manageId.value

        rcy_hyper_glycemia_measure.layoutManager = LinearLayoutManager(_mActivity)
        rcy_hyper_glycemia_measure.adapter = adapter
        // A child click in a row picks the chart by the row's deviceCode and passes the user's ut,
        // the row code and manageId as query parameters.
        adapter.setOnItemChildClickListener { adapter, view, position ->

            // deviceCode "1" opens the blood pressure chart, any other the blood sugar chart
            if (listCheckBeans[position].deviceCode.equals("1")) {
                val user = UserInfoUtils.getUser()
                val url = "https://health.example/html/app-front/detail2New?ut=" + user.ut + "&code=" + listCheckBeans[position].code + "&manageId=" + manageId
                parentFragment?.start(EChartDetailsFragment.newInstance(url, "#41C8FF", "血压"))
            } else {
                val user = UserInfoUtils.getUser()
                val url = "https://health.example/html/app-front/detail3New?ut=" + user.ut + "&code=" + listCheckBeans[position].code + "&manageId=" + manageId
                parentFragment?.start(EChartDetailsFragment.newInstance(url, "#8BA5F0", "血糖"))
            }
        }

        loadCheckList(manageId)
    }


    /**
     * The button is looked up in the activity's view tree, not in this fragment's layout. onSubmit
     * sends a check-in only while the status is still 0.
     */
    fun bindClockButton() {
        clockButton5 = _mActivity.findViewById(R.id.tv_clock_5)
        clockButton5.status = 0

        clockButton5.setClockButtonListener(object : ClockButton.ClockButtonListener {
            override fun onSubmit() {
                if (clockButton5.status == 0) {
                    submitMeasure()
                }

            }

            override fun onReset() {
                clockButton5.reset()
            }
        })

    }

    fun loadCheckList(manageId: String?) {
        // Clears the rows before the request so stale items are not shown while it runs; if the
        // request fails, the list stays empty.
        listCheckBeans = ArrayList()
        adapter.setNewData(listCheckBeans)
        val paramMap = HashMap<String, String>()
        // manageId must be non-null here, or the !! throws.
        paramMap.put("manageId", manageId!!)
        val body =
                RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramMap))
        HealthDataManager.getService().listHealthAttributes(body)
                .compose<BasicResponse<ArrayList<CkeckPressureBean>>>(RxLifecycleUtils.bindIo())
                .subscribe(object : DefaultObserver<BasicResponse<ArrayList<CkeckPressureBean>>>() {
                    override fun onSuccess(response: BasicResponse<ArrayList<CkeckPressureBean>>) {
                        listCheckBeans = response.data
                        adapter.setNewData(listCheckBeans)

                    }
                })
    }

    fun submitMeasure() {
        // The JSON body holds interventionId, taken from schemeId or empty when it is null, and
        // the fixed type code.
        val paramMap = HashMap<String, String>()
        paramMap.put("interventionId", schemeId ?: "")
        paramMap.put("type", "HMBG")
        val body =
                RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramMap))
        HealthDataManager.getService().addMedicinePunchCard(body)
                .compose<BasicResponse<*>>(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<*>>() {
                    // The day is marked as punched only on success, so a failed request leaves the
                    // button and icon unchanged.
                    override fun onSuccess(response: BasicResponse<*>?) {
                        hasPunched = true
                        clockButton5.complete()
                        iv_checkbox_5.setImageResource(R.drawable.icon_complete)
                    }
                })

    }

    override fun initData() {

        bindClockButton()

        // Opens the blood pressure chart with only the user's ut, without a row code or manageId.
        tv_to_measure.setOnClickListener {
            val user = UserInfoUtils.getUser()
            val url = "https://health.example/html/app-front/detail2New?ut=" + user.ut
            parentFragment?.start(EChartDetailsFragment.newInstance(url, "#41C8FF", "血压"))
        }


    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
