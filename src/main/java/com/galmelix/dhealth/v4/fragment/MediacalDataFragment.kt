/*
 * Fills four summary cards with a health-assessment score and the newest examination and lab
 * report results, and opens a screen for each card when it is tapped. initData starts three
 * independent network requests. Each callback writes only to its own TextViews, so the order in
 * which they finish does not matter. EventBus events re-run every request after a login or report
 * action, and only the score request after an H5 refresh. Clicks are routed by view id either to
 * activities or to a fragment started on the grandparent fragment.
 */
package com.galmelix.dhealth.v4.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.SpUtils
import com.vellanor.common.utils.UserManager

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.data.bean.MedicalReportBean
import com.galmelix.dhealth.data.bean.Suvery_Result_Bean
import com.galmelix.dhealth.foodplan.MedicalReportFragment
import com.galmelix.dhealth.mvp.view.activity.webview.CameraWebViewActivity
import com.galmelix.dhealth.mvp.view.activity.webview.HealthAssessmentWebActivity
import com.galmelix.dhealth.network.api.DhealthApiService
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.v4.activity.VerifyReportActivity
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.net.common.IdeaApi

import java.text.DecimalFormat
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MediacalDataFragment : BaseFragment2(), View.OnClickListener {

    override fun initView() {
        // onClick matches clicks against R.id constants, so a card's click reaches its branch only
        // if its ViewIds id equals the matching R.id value.
        view!!.findViewById<LinearLayout>(ViewIds.rl_healthy_evaluate).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(ViewIds.rl_medical_report).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(ViewIds.rl_body_evaluate).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(ViewIds.rl_checkVerify_report).setOnClickListener(this)
    }


    override fun initData() {
        getReportData()
        getCheckReportData()
        getSurveyScore()
    }

    override fun regEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginOut(event: Event<*>) {
        // Any action other than these three is ignored.
        when (event.action) {
            "login_to_main" -> initData()
            "event_report_todata" -> initData()
            "event_h5_torefresh" -> {
                getSurveyScore()
            }
        }
    }

    fun getSurveyScore() {
        // This request is bound to the fragment lifecycle, unlike the two report requests, which
        // use only applySchedulers and check the view by hand.
        HealthDataManager.getService().getSurveyResult()
            .compose(RxLifecycleUtils.bindToLifecycle<BasicResponse<Suvery_Result_Bean>>(this))
            .subscribe(object : DefaultObserver<BasicResponse<Suvery_Result_Bean>>() {

                override fun onSuccess(t: BasicResponse<Suvery_Result_Bean>?) {
                   val scoreBean: Suvery_Result_Bean = t!!.data
                    // A total of zero or less leaves the previous text in place. A positive total
                    // is rounded half up, so 87.5 is shown as "88分".
                    if(scoreBean.total > 0){
                        view!!.findViewById<TextView>(ViewIds.tv_count_evalute).text = "${Math.round(scoreBean.total)}分"
                    }
                }

            })
    }

    private fun fDToInt(d: Double): Int {
        // The "0" pattern keeps no fraction digits and rounds half-even by default, so 2.5 gives
        // "2" and 3.5 gives "4" before toInt parses the result.
        var s: String = DecimalFormat("0").format(d)
        return s.toInt()
    }

    /**
     * 拉取检查报告
     */
    fun getReportData() {
        val api: DhealthApiService =
            IdeaApi.getApiService(
                DhealthApiService::class.java,
                "https://health.example/"
            ) as DhealthApiService
        val pam: MutableMap<String, String> = HashMap()
        pam["type"] = "0"//"0":检查，"1":检验
        pam["version"] = "4.0.6"
        // The body serialises to a flat object such as {"type":"0","version":"4.0.6"}. HashMap
        // does not keep key order, but JSON readers do not depend on field order.
        val json = Gson().toJson(pam)
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), json)

        api.getReportList(requestBody)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe(object : DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {

                override fun onSuccess(t: BasicResponse<List<MedicalReportBean>>?) {

                    // The response can arrive after the view is destroyed, because this request is
                    // not tied to the lifecycle, so the callback stops here instead of failing on
                    // view!! below.
                    if (view == null) return
                    // A null response throws here. A null data list takes the else branch instead.
                    var helist = t!!.data
                    // Only the first report with status "1" is shown, then the method returns. For
                    // [status "0", status "1" with abnormalCount 3], the card reads "3项异常". If the
                    // list is non-empty but no report has status "1", neither text view is
                    // touched.
                    if (helist != null && helist.size > 0) {
                        for (i in 0 until helist.size) {
                            val medicalReportBean = helist[i]
                            if (medicalReportBean.status == "1") {
                                view!!.findViewById<TextView>(ViewIds.tv_count_mereport).text = "${medicalReportBean.abnormalCount.toString()}项异常"
                                view!!.findViewById<TextView>(ViewIds.tv_check_time).text = medicalReportBean.reportTime
                                return
                            }
                        }
                    } else {
                        // This empty-list fallback resets both views, which clears any values from
                        // an earlier load.
                        view!!.findViewById<TextView>(ViewIds.tv_count_mereport).text = "暂无异常"
                        view!!.findViewById<TextView>(ViewIds.tv_check_time).text = ""
                    }
                }
            })
    }
    /**
     * 拉取检验报告
     */
    fun getCheckReportData() {
        // This works the same way as getReportData, but with type "1" and with results written to
        // the lab-report (checkVerify) text views.
        val api: DhealthApiService =
            IdeaApi.getApiService(
                DhealthApiService::class.java,
                "https://health.example/"
            ) as DhealthApiService
        val pam: MutableMap<String, String> = HashMap()
        pam["type"] = "1"//"0":检查，"1":检验
        pam["version"] = "4.0.6"
        val json = Gson().toJson(pam)
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), json)

        api.getReportList(requestBody)
            .compose(RxLifecycleUtils.applySchedulers())
            .subscribe(object : DefaultObserver<BasicResponse<List<MedicalReportBean>>>() {

                override fun onSuccess(t: BasicResponse<List<MedicalReportBean>>?) {

                    if (view == null) return
                    var helist = t!!.data

                    if (helist != null && helist.size > 0) {
                        for (i in 0 until helist.size) {
                            val medicalReportBean = helist[i]
                            // The first lab report with status "1" wins. A non-empty list with no
                            // such report leaves the views unchanged.
                            if (medicalReportBean.status == "1") {
                                view!!.findViewById<TextView>(ViewIds.tv_checkVerify_mereport).text = "${medicalReportBean.abnormalCount.toString()}项异常"
                                view!!.findViewById<TextView>(ViewIds.tv_checkVerify_time).text = medicalReportBean.reportTime
                                return
                            }
                        }
                    } else {
                        view!!.findViewById<TextView>(ViewIds.tv_checkVerify_mereport).text = "暂无异常"
                        view!!.findViewById<TextView>(ViewIds.tv_checkVerify_time).text = ""
                    }
                }
            })
    }


    override fun getLayoutId(): Int = R.layout.fragment_medical_data

    override fun onClick(v: View?) {
        // The cast runs before the when on every click, so any click throws unless the grandparent
        // fragment exists and is a BaseFragment2, even for branches that never use it.
        val mediacalMianFragment = parentFragment?.parentFragment as BaseFragment2
        when (v!!.id) {
            R.id.rl_healthy_evaluate -> {
                startActivity(Intent(_mActivity, HealthAssessmentWebActivity::class.java))
            }

            R.id.rl_medical_report -> {
                // The report list is started on the grandparent fragment rather than on this
                // nested fragment.
                mediacalMianFragment.start(MedicalReportFragment.newInstance())
            }
            R.id.rl_body_evaluate -> {
                val intent = Intent(_mActivity, CameraWebViewActivity::class.java)
                // The stored phone number, or an empty string if none is saved, is appended as
                // userKey without encoding.
                val tel = SpUtils.get("userPhone", "") as String
                // The name is URL encoded, so a name containing '&' or spaces reaches the page
                // intact.
                val url: String = "https://health.example/" +
                        "html/dhealth-appx-front/postureList" +
                        "?ut=" + UserManager.getInstance().ut +
                        "&name=" + Uri.encode(UserManager.getInstance().name ?: "") +
                        "&userKey=" + tel
                // CameraWebViewActivity receives the full page address under the "weburl" extra.
                intent.putExtra("weburl", url)
                startActivity(intent)
            }
            R.id.rl_checkVerify_report -> {
                // The lab report activity is opened with no extras.
                val intent = Intent(_mActivity, VerifyReportActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
