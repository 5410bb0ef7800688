/*
 * Shows the newest uric-acid reading: a description passed in the "description" extra, plus the
 * value, input time and a status badge fetched through HealthDataManager. initView only wires the
 * back button. onResume calls initData, which sets the description and issues the request, so the
 * data is reloaded each time the screen comes back to the foreground. Only onSuccess is overridden
 * here to update the views.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.extension.singleClick
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import kotlinx.android.synthetic.main.three_in_one_activity_ua_result.*
import com.vellanor.common.utils.RxLifecycleUtils

class ThreeInOneUAResultActivity : BaseActivity() {

    private var id: String? = null;

    override fun getLayoutId() = R.layout.three_in_one_activity_ua_result

    override fun initView() {
        AppUtils.resetStatusBar(this)
        iv_back.singleClick(800) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initData() {
        // If the extra is absent this is null, and the TextView shows no text.
        val decription = intent.getStringExtra("description")
        tv_uadata_result_content.text = decription
        getUADataById()
    }

    private fun getUADataById() {
        // Asks for the newest "uricAcid" value with the "3n1" argument; bindToLifecycle ties the
        // subscription to this activity's lifecycle.
        HealthDataManager.getInstance().getNewestAttributeValue("uricAcid", "3n1")
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity>>() {
                override fun onSuccess(response: BasicResponse<HealthDataEntity>?) {
                    if (response?.data != null) {
                        response.data?.apply {
                            // A null value is shown as "--"; inputTime is assigned as it comes.
                            tv_uadata_value.text = this.value ?: "--"
                            tv_uadata_date.text = this.inputTime
                            // A null or empty status, or any code other than "0", "1" or "4",
                            // leaves the badge as it was, whether from the layout or from an
                            // earlier resume.
                            if (!this.status.isNullOrEmpty()) {
                                // Each known code sets its own text and background and makes the
                                // badge visible.
                                when (this.status) {
                                    "0" -> {
                                        tv_uadata_status.text = "正常"
                                        tv_uadata_status.isVisible = true
                                        tv_uadata_status.setBackgroundResource(R.drawable.three_normal_small_bg)
                                    }
                                    "1" -> {
                                        tv_uadata_status.text = "偏高"
                                        tv_uadata_status.isVisible = true
                                        tv_uadata_status.setBackgroundResource(R.drawable.three_high_small_bg)
                                    }
                                    "4" -> {
                                        tv_uadata_status.text = "偏低"
                                        tv_uadata_status.isVisible = true
                                        tv_uadata_status.setBackgroundResource(R.drawable.three_low_small_bg)
                                    }
                                }
                            }
                        }
                    } else {
                        // With no data, the value and date show placeholders and the badge is
                        // hidden.
                        tv_uadata_date.text = "--"
                        tv_uadata_value.text = "--"
                        tv_uadata_status.isGone = true
                    }
                }
            })
    }
}
