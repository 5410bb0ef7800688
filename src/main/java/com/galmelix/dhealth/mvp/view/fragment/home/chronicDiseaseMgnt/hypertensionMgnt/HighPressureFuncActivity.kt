/*
 * Entry activity for a plan's function page: it copies the manageId and DiseaseType extras into
 * the activity-scoped HighPressureFuncModel and loads the glycemia page for "1" or the pressure
 * page for "0".
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import androidx.lifecycle.ViewModelProviders
import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.utils.AppUtils
import com.vellanor.common.base.BaseActivity

class HighPressureFuncActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_high_pressure_mgnt

    /**
     * Companion fields persist across launches, so a launch without an extra keeps the last value
     * seen, and the model is not updated for that field.
     */
    companion object {
        private var manageId: String = "-1"
        private var diseaseType: String = "0"
    }

    private lateinit var viewModel: HighPressureFuncModel

    override fun initView() {
        AppUtils.resetStatusBar(this)

        viewModel = ViewModelProviders.of(this).get(HighPressureFuncModel::class.java)
        if (intent.hasExtra("manageId")) {
            manageId = intent.getStringExtra("manageId")
            viewModel.setManageId(manageId)
        }
        if (intent.hasExtra("DiseaseType")) {
            diseaseType = intent.getStringExtra("DiseaseType")
            viewModel.setDiseaseType(diseaseType)
        }
        // Any DiseaseType besides "0" and "1" leaves the container empty.
        if (diseaseType == "1") {
            loadRootFragment(R.id.fl_container, HyperGlycemiaFuncDemoFragment.newInstance())
        } else if (diseaseType == "0") {
            loadRootFragment(R.id.fl_container, HighPressureMgntFuncFragment.newInstance())
        }

    }
}
