/*
 * Collects a patient's name, ID card number and optional invite code, checks them, and posts them
 * as a JSON body to addHealthManage. initData reads the "type" argument and wires the confirm
 * button to validateInputs, which calls submitInfo only when every check passes. On a successful
 * response the fragment sets the completion flag in preferences, stores the returned id in the
 * static HighPressureHomeActivity.manageId, and starts HighPressureInfoCompleteFragment with the
 * same "type".
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.vellanor.common.config.Constants as SpKeys
import com.vellanor.common.utils.LogUtils
import com.vellanor.common.utils.PreferenceHelper as PreferencesHelper
import com.vellanor.common.utils.RxLifecycleUtils
import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.IdCardUtils
import com.google.gson.Gson
import com.vellanor.common.base.BaseApplication
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import kotlinx.android.synthetic.main.fragment_high_pressure_info_complete_1.*
import okhttp3.MediaType
import okhttp3.RequestBody

class HypertensionInfoCompleteFragment : BaseFragment2() {

    companion object {
        /**
         * The bundle is expected to carry a "type" string; initData falls back to "0" when it is
         * missing.
         */
        fun newInstance(arguments: Bundle): HypertensionInfoCompleteFragment {
            val fragment = HypertensionInfoCompleteFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Back closes the whole host activity instead of popping this fragment; returning true marks
     * the event as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        _mActivity.finish()
        return true
    }

    override fun initView() {
    }

    var type: String = "0"
    var patientIdNumber: String = ""
    var patientName: String = ""
    var inviteCode: String = ""
    override fun initData() {
        type = arguments?.getString("type") ?: "0"
        toolbar_complete1.setNavigationOnClickListener { v -> _mActivity.finish() }

        tv_confirm.setOnClickListener {
            validateInputs()
        }
    }

    fun markCompleteFlag() {
        PreferencesHelper.getInstance(BaseApplication.getInstance())
            .put(
                SpKeys.INFO_COMPLETED,"true"
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_info_complete_1
    }

    /**
     * Checks run in order (empty name, empty ID number, then the IdCardUtils format check), so
     * each tap reports only the first problem found.
     */
    fun validateInputs() {
        if (TextUtils.isEmpty(patient_name_complete.text)) {
            Toast.makeText(_mActivity, "请输入患者姓名", Toast.LENGTH_SHORT).show()
        } else if (TextUtils.isEmpty(patient_id_number_complete.text)) {
            Toast.makeText(_mActivity, "请输入身份证号", Toast.LENGTH_SHORT).show()
        } else if (!IdCardUtils.isValidIdCard(patient_id_number_complete.text.toString())) {
            Toast.makeText(_mActivity, "请输入正确的身份证号", Toast.LENGTH_SHORT).show()
        } else {
            submitInfo()
        }
    }

    fun submitInfo() {
        patientIdNumber = patient_id_number_complete.text.toString()
        patientName = patient_name_complete.text.toString()
        inviteCode = patient_invite_code_complete.text.toString()
        // "id" sends the manageId held before the request; the response handler below may replace
        // it. The map is typed Any? so Gson writes the numeric id and the string fields into one
        // object.
        val hashMap = HashMap<String, Any?>()
        hashMap.put("type", type)
        hashMap.put("id", HighPressureHomeActivity.manageId)
        hashMap.put("idNumber", patientIdNumber)
        hashMap.put("userName", patientName)
        hashMap.put("inviteCode", inviteCode)
        LogUtils.log("DAIR-hashMap.get(manageId ${hashMap.get("manageId")}")
        val itemJsonStr = Gson().toJson(hashMap)
        val requestBodyJson =
            RequestBody.create(MediaType.parse("application/json"), itemJsonStr)
        HealthDataManager.getService().addHealthManage(requestBodyJson)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<*>>() {
                override fun onSuccess(t: BasicResponse<*>?) {
                    // The flag is written before the id is parsed, so it is set on every
                    // successful response, even one whose data is null.
                    markCompleteFlag()

                    val data = Bundle()
                    data.putString("type", type)
                    // When data is null, manageId keeps its earlier value and navigation still
                    // goes ahead.
                    var strid = t?.data?.toString()
                    if (strid != null) {
                        // A numeric value may arrive with a decimal point: "12.0" becomes
                        // BigDecimal 12.0, then BigInteger 12, then "12", because String.toInt
                        // would reject "12.0".
                        if (strid.contains(".")) {
                            strid = strid.toBigDecimal().toBigInteger().toString()
                        }
                        HighPressureHomeActivity.manageId = strid.toInt()
                    }
                    start(HighPressureInfoCompleteFragment.newInstance(data))
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
