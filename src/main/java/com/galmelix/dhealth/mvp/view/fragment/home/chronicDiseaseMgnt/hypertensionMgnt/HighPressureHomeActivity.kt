/*
 * Home activity for chronic disease management: it picks its first fragment from the type extra
 * and keeps manageId and the disease type in companion fields that outlive each instance. Types 1
 * and 2 pass the disease type to the info-complete pages in a bundle under the key "type".
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.os.Bundle
import com.galmelix.dhealth.R
import com.galmelix.dhealth.utils.AppUtils
import com.vellanor.common.utils.LogUtils
import com.vellanor.common.base.BaseActivity

class HighPressureHomeActivity : BaseActivity() {
    companion object {
        /**
         * Process-wide values; here only manageId is written, and only when the intent carries
         * that extra, so otherwise the previous value stays.
         */
        var manageId = -1
        var selectedType = -1
        var selectedScheme = -1
        var pressureCommodityId: Int? = null
        var glycemiaCommodityId: Int? = null
        private var diseaseType: String = "0"
    }

    override fun getLayoutId(): Int = R.layout.activity_high_pressure_mgnt

    override fun initView() {
        AppUtils.resetStatusBar(this)
        loadInitialFragment()
    }

    fun loadInitialFragment() {

        // A missing type extra gives 0, the home fragment; any value other than 1 or 2 falls back
        // to the same page.
        val type = intent.getIntExtra("type", 0)
        if (intent.hasExtra("manageId")) {
            manageId = intent.getIntExtra("manageId", -1)
            LogUtils.log("DAIR-HighPressureHomeActivity.getintent()-manageId $manageId")
        }
        if (intent.hasExtra("DiseaseType")) {
            diseaseType = intent.getStringExtra("DiseaseType")
            LogUtils.log("DAIR-HighPressureHomeActivity.getintent()-DiseaseType $diseaseType")
        }

        when (type) {
            0 -> loadRootFragment(R.id.fl_container, HypertensionHomeFragment.newInstance())
            1 -> {
                val bundle = Bundle()
                bundle.putString("type", diseaseType)
                loadRootFragment(R.id.fl_container, HypertensionInfoCompleteFragment.newInstance(bundle))
            }
            2 -> {
                val bundle = Bundle()
                bundle.putString("type", diseaseType)
                loadRootFragment(R.id.fl_container, HighPressureInfoCompleteFragment.newInstance(bundle))
            }
            else -> loadRootFragment(R.id.fl_container, HypertensionHomeFragment.newInstance())
        }
    }
}
