/*
 * Shows the newest blood-glucose reading from the three-in-one device. Each time the screen
 * resumes, the description from the launching intent is written into the result text, and the
 * service is then asked for the latest "bg" value. The response fills in the value, date and
 * status tag. The request is tied to this activity's lifecycle through RxLifecycleUtils, and the
 * back button closes the screen behind an 800 ms click throttle.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.utils.RxLifecycleUtils
import kotlinx.android.synthetic.main.three_in_one_activity_bg_result.*

class ThreeInOneBGResultActivity : BaseActivity() {

    // Set from the intent extra in initData, and an empty string when the extra is missing.
    private lateinit var id: String

    override fun getLayoutId(): Int {
        return R.layout.three_in_one_activity_bg_result
    }

    override fun initView() {
        AppUtils.resetStatusBar(this);
        val backView: ImageView = iv_back
        // 800毫秒内的重复点击被忽略，Checkable 视图除外
        backView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // The gap is measured against the time stored on the view by setLastClickTime. A
            // second tap 500 ms after the first is dropped because 500 is not over 800, while a
            // tap at 900 ms finishes the activity.
            if (curTime - backView.getLastClickTime() > 800L || backView is Checkable) {
                backView.setLastClickTime(curTime)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in initView means that returning from another screen fetches
        // the newest reading again.
        initData()
    }

    private fun initData() {
        id = intent.getStringExtra("three_in_one_bg_data_id") ?: ""
        val description = intent.getStringExtra("description")
        // A missing description extra gives null, which leaves the text view empty.
        tv_bgdata_result_content.text = description

        getBgDataById()
    }

    /**
     * 查询三合一设备的血糖数据
     */
    private fun getBgDataById() {
        // Asks for the newest value of attribute "bg" from source "3n1". The result arrives in the
        // observer's onSuccess.
        HealthDataManager.getService().getNewestAttributeValue("bg", "3n1")
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity?>?>() {
                override fun onSuccess(response: BasicResponse<HealthDataEntity?>?) {
                    // A null response or null data shows "--" for both value and date and hides
                    // the status tag.
                    if (null == response || null == response.data) {
                        tv_bgdata_date.text = "--"
                        tv_bgdata_value.text = "--"
                        tv_bgdata_status.visibility = View.GONE
                        return
                    }
                    response.data?.let { data ->
                        tv_bgdata_value.text = data.value ?: "--"
                        tv_bgdata_date.text = data.inputTime
                        // Only statuses "0", "1" and "4" change the tag. Any other status,
                        // including null, leaves the tag's earlier text, background and visibility
                        // as they were from a previous load.
                        when (data.status) {
                            "0" -> {
                                tv_bgdata_status.text = "正常"
                                tv_bgdata_status.visibility = View.VISIBLE
                                tv_bgdata_status.setBackgroundResource(R.drawable.three_normal_small_bg)
                            }
                            "1" -> {
                                tv_bgdata_status.text = "偏高"
                                tv_bgdata_status.visibility = View.VISIBLE
                                tv_bgdata_status.setBackgroundResource(R.drawable.three_high_small_bg)
                            }
                            "4" -> {
                                tv_bgdata_status.text = "偏低"
                                tv_bgdata_status.visibility = View.VISIBLE
                                tv_bgdata_status.setBackgroundResource(R.drawable.three_low_small_bg)
                            }
                        }
                    }
                }
            })
    }
}
