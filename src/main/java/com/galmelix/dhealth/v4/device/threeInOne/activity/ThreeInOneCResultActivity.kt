/*
 * Shows the newest cholesterol reading from the three-in-one device in the same way as the glucose
 * result screen. On every resume the description extra fills the result text, and the service is
 * queried for the latest "cholesterol" value from source "3n1". The observer then writes the
 * value, the date and a coloured status tag, and logs the entity under this class's tag. The back
 * button finishes the activity, but only when at least 800 ms have passed since the last accepted
 * tap.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import com.vellanor.common.utils.RxLifecycleUtils
import kotlinx.android.synthetic.main.three_in_one_activity_c_result.*

class ThreeInOneCResultActivity : BaseActivity() {

    // Filled from the "three_in_one_c_data_id" extra in initData, and an empty string when that
    // extra is absent.
    private lateinit var id: String

    // Log tag built from the runtime class name, used by the two log calls in onSuccess.
    val TAG: String = javaClass.name

    override fun getLayoutId(): Int {
        return R.layout.three_in_one_activity_c_result
    }

    override fun initView() {
        AppUtils.resetStatusBar(this);
        val backView: ImageView = iv_back
        // 800毫秒内的重复点击被忽略，Checkable 视图除外
        backView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // If the last accepted tap was at 1000 and the new one comes at 1700, the 700 ms gap
            // is too short and the tap is ignored. A tap at 1900 passes and closes the screen.
            if (curTime - backView.getLastClickTime() > 800L || backView is Checkable) {
                backView.setLastClickTime(curTime)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching on each resume keeps the shown reading current after the user comes back from
        // another screen.
        initData()
    }

    private fun initData() {
        id = intent.getStringExtra("three_in_one_c_data_id") ?: ""
        val description = intent.getStringExtra("description")
        tv_cdata_result_content.text = description

        getCDataById()
    }

    /**
     * 查询三合一设备的胆固醇数据
     */
    private fun getCDataById() {
        // The subscription is composed with this activity's lifecycle binding before the observer
        // is attached.
        HealthDataManager.getService().getNewestAttributeValue("cholesterol", "3n1")
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity?>?>() {
                public override fun onSuccess(response: BasicResponse<HealthDataEntity?>?) {
                    // Placeholder shown wherever a value is missing.
                    val blankStr = "--"
                    // With no response or no data, the value and date fall back to the placeholder
                    // and the status tag is hidden.
                    if (null == response || null == response.data) {
                        tv_cdata_date.text = blankStr
                        tv_cdata_value.text = blankStr
                        tv_cdata_status.visibility = View.GONE
                        return
                    }
                    val data = response.data
                    // Logs the whole entity first, then its status on its own, both under TAG.
                    LogUtils.logInfoTagged(this@ThreeInOneCResultActivity.TAG, "data===$data")
                    LogUtils.logInfoTagged(this@ThreeInOneCResultActivity.TAG, "data===" + data?.status)
                    data?.let {
                        // A null value shows the placeholder, while inputTime is shown unchanged.
                        tv_cdata_value.text = data?.value ?: blankStr
                        tv_cdata_date.text = data?.inputTime
                        // Status "0" maps to the normal label and background, "1" to the high one
                        // and "4" to the low one. Other codes leave the tag as a previous load
                        // left it.
                        when (data?.status) {
                            "0" -> {
                                tv_cdata_status.text = "正常"
                                tv_cdata_status.visibility = View.VISIBLE
                                tv_cdata_status.setBackgroundResource(R.drawable.three_normal_small_bg)
                            }
                            "1" -> {
                                tv_cdata_status.text = "偏高"
                                tv_cdata_status.visibility = View.VISIBLE
                                tv_cdata_status.setBackgroundResource(R.drawable.three_high_small_bg)
                            }
                            "4" -> {
                                tv_cdata_status.text = "偏低"
                                tv_cdata_status.visibility = View.VISIBLE
                                tv_cdata_status.setBackgroundResource(R.drawable.three_low_small_bg)
                            }
                        }
                    }
                }
            })
    }

}
