/*
 * Hosts a plan's clock-in pages: it stores the manageId extra in its HighPressureFuncModel, which
 * child fragments read through the activity scope, and loads one root fragment chosen by the type
 * extra and, for type 0, by DiseaseType.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import androidx.lifecycle.ViewModelProviders
import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.vellanor.common.base.BaseActivity

class HighPressureClockActivity : BaseActivity() {

    override fun getLayoutId(): Int =R.layout.activity_high_pressure_mgnt

    private var type = -1
    private var diseaseType = "0"
    private lateinit var viewModel: HighPressureFuncModel


    companion object {
        /**
         * Lives in the companion, so it outlives the activity, and it is handed to
         * Scheme3SportsFragment before that fragment is created.
         */
        private var weight: Float = 60f
    }

    override fun initView() {

        type = intent.getIntExtra("type", -1)
        if (intent.hasExtra("DiseaseType")) {
            diseaseType = intent.getStringExtra("DiseaseType")
        }
        weight = intent.getFloatExtra("weight", 60f)
        viewModel = ViewModelProviders.of(this).get(HighPressureFuncModel::class.java)
        // If the extra is absent, toString on the null result stores the string "null".
        viewModel.setManageId(intent.getStringExtra("manageId").toString())

        // An unmatched type, including the default -1, loads no fragment, and so does type 0 with
        // a DiseaseType other than "0" or "1".
        when (type) {
            0 -> {
                if (diseaseType == "0") {
                    loadRootFragment(R.id.fl_container, HyperTensionClockFragment.newInstance())
                } else if (diseaseType == "1") {
                    loadRootFragment(R.id.fl_container, HyperGlycemiaClockFragment.newInstance())
                }
            }
            1 -> {

                loadRootFragment(R.id.fl_container, Scheme1MedicineFragment.newInstance())
            }
            2 -> {
                loadRootFragment(R.id.fl_container, Scheme2MealsFragment.newInstance())
            }
            3 -> {
                Scheme3SportsFragment.setWeight(weight)
                loadRootFragment(R.id.fl_container, Scheme3SportsFragment.newInstance())
            }
        }

    }
}
