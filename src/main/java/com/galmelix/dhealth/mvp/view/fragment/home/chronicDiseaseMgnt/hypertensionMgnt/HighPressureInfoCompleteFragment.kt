/*
 * Shows a profile-completion checklist for a chronic-disease plan before the user enters that
 * disease's main activity. initData reads the "type" argument to set the title and decide whether
 * the questionnaire row appears, and it wires the click handlers. onResume, and an event-bus event
 * with a matching action, both re-request the management detail. For each item whose status is
 * "0", the response shows a tick and hides that item's entry row. The skip and next buttons check
 * a saved flag, then record a clicked flag, launch an activity chosen by type and finish the host
 * activity; manageId is read from HighPressureHomeActivity.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.SpUtils
import com.vellanor.common.utils.ToastUtils
import com.vellanor.common.utils.UserManager
import com.vellanor.common.utils.PreferenceHelper as SpHelper
import com.vellanor.common.config.Constants as SpKeys

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.foodplan.MedicalReportFragment
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.activity.webview.CommonWebViewActivity
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureMgntDetailBean
import com.galmelix.dhealth.v3.activity.unity.Activity_HighBloodPressure
import com.google.gson.Gson
import com.vellanor.common.base.BaseApplication
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HighPressureInfoCompleteFragment : BaseFragment2() {
    /**
     * Only "1" selects the alternate variant; every other value, including the default "0", takes
     * the else branches below.
     */
    private var type :String ="0"

    /**
     * Finishes the whole host activity instead of popping this fragment, and returns true to mark
     * the back press as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        _mActivity.finish()
        return true
    }

    override fun initView() {}
    /**
     * Runs on every resume, so coming back from the report fragment or the web survey re-checks
     * both statuses.
     */
    override fun onResume() {
        super.onResume()
        requestManageDetail(HighPressureHomeActivity.manageId.toString())
    }

    fun getType() : String{
        return type
    }
    /**
     * Sends a JSON body holding a one-element agencyCodeList and the manageId string. Only a
     * status of "0" changes the views, so any other value leaves them as they are, including a
     * tick already shown.
     */
    @SuppressLint("RestrictedApi", "CheckResult")
    fun requestManageDetail(manageId:String) {
        //初始化参数
        val hashMap = HashMap<String, Any>()
        val strings: MutableList<String> = java.util.ArrayList()
        strings.add("BOE001")
        hashMap["agencyCodeList"] = strings
        hashMap["manageId"]=manageId

        val json = Gson().toJson(hashMap)
        val body = RequestBody.create(MediaType.parse("application/json"), json)

        HealthDataManager.getService().getHighPressureUserInfoDetail(body)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HighPressureMgntDetailBean>>() {
                override fun onSuccess(response: BasicResponse<HighPressureMgntDetailBean>) {
                    // A report status of "0" hides the report row, which removes its click target
                    // together with it.
                    if (response.data.reportStatus == "0") {
                        requireView().findViewById<ImageView>(ViewIds.tickle_complete_1).visibility=View.VISIBLE
                        requireView().findViewById<LinearLayout>(ViewIds.ll_info_complete_1).visibility =View.GONE
                    }
                    if (response.data.surveyStatus == "0") {
                        requireView().findViewById<ImageView>(ViewIds.tickle_complete_2).visibility=View.VISIBLE
                        requireView().findViewById<LinearLayout>(ViewIds.ll_info_complete_2).visibility=View.GONE
                    }
                }
            })
    }

    override fun initData() {
        // A null arguments bundle or a missing key both fall back to "0".
        type=arguments?.getString("type") ?: "0"
        requireView().findViewById<Toolbar>(ViewIds.toolbar_complete2).setNavigationOnClickListener { _mActivity.finish() }
        requireView().findViewById<LinearLayout>(ViewIds.ll_info_complete_1).setOnClickListener { start(MedicalReportFragment.newInstance()) }
        // For "1", the questionnaire row is hidden and its click listener is never set.
        if(type=="1"){
            requireView().findViewById<TextView>(ViewIds.tv_title_2).text = "高血糖问答"
            requireView().findViewById<RelativeLayout>(ViewIds.rl_questionnaire).visibility=View.GONE
        }else{
            requireView().findViewById<TextView>(ViewIds.tv_title_2).text = "高血压问答"
            requireView().findViewById<RelativeLayout>(ViewIds.rl_questionnaire).visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ll_info_complete_2).setOnClickListener { openSurvey() }
        }

        requireView().findViewById<TextView>(ViewIds.tv_title_skip_2).setOnClickListener {
            // Only continue once the home page has finished loading
            val iscanin = (SpUtils.get("isbaikecilck", false) as Boolean)
            if(iscanin){
                // Type "1" switches the target to HighPressureFuncActivity; any other type opens
                // Activity_HighBloodPressure. Both receive the same three extras.
                var intent = Intent(_mActivity, Activity_HighBloodPressure::class.java)
                if(getType()=="1"){
                    intent = Intent(_mActivity, HighPressureFuncActivity::class.java)
                }
                intent.putExtra("DiseaseType",getType())
                intent.putExtra("manageId",HighPressureHomeActivity.manageId.toString())
                intent.putExtra("type_hp",0)
                // The clicked flag is written before the new activity starts.
                saveBaikeClicked()
                _mActivity.startActivity(intent)
                // Finishing here means pressing back in the new activity does not return to this
                // checklist.
                _mActivity.finish()
            }else{
                ToastUtils.show("请等待首页加载完毕")
            }
        }
        // Same gate and navigation as the skip button above.
        requireView().findViewById<TextView>(ViewIds.tv_next).setOnClickListener {
            val iscanin = (SpUtils.get("isbaikecilck", false) as Boolean)
            if(iscanin){
                var intent = Intent(_mActivity, Activity_HighBloodPressure::class.java)
                if(getType()=="1"){
                    intent = Intent(_mActivity, HighPressureFuncActivity::class.java)
                }
                intent.putExtra("DiseaseType",getType())
                intent.putExtra("manageId",HighPressureHomeActivity.manageId.toString())
                intent.putExtra("type_hp",0)
                saveBaikeClicked()
                _mActivity.startActivity(intent)
                _mActivity.finish()
            }else{
                ToastUtils.show("请等待首页加载完毕")
            }
        }
    }


    /**
     * Opens the in-app web view with an empty title and a URL that carries the current user's ut
     * value plus source and platform parameters.
     */
    fun openSurvey() {
        val intent2 = Intent(_mActivity, CommonWebViewActivity::class.java)
        intent2.putExtra("commonwebview_title", "")
        intent2.putExtra("commonwebview_url", "https://h5.example/html/dhealth/beforTestSurvey?ut=" + UserManager.getUser().ut+"&source=native&platform=dhealth")
        startActivity(intent2)
    }

    /**
     * Runs on the main thread because it reaches view updates through onResume; events with any
     * other action are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: Event<*>) {
        if ("event_high_pressure_h5_torefresh" == event.action) {
            onResume()
        }
    }

    /**
     * Opts this fragment in to event registration, which the subscriber above depends on.
     */
    override fun regEvent(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_info_complete_2
    }

    /**
     * Stores the string "true", not a Boolean, under this key.
     */
    fun saveBaikeClicked() {
        SpHelper.getInstance(BaseApplication.getInstance()).put(SpKeys.BAIKE_CLICKED,"true")
    }

    companion object {
        /**
         * The bundle is attached unchanged, and initData reads "type" from it.
         */
        fun newInstance(bundle: Bundle?): HighPressureInfoCompleteFragment {
            val fragment = HighPressureInfoCompleteFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
