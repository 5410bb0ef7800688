/*
 * Shows the demo for one plan, chosen by the Int "type" argument (0 for blood pressure, 1 for
 * blood glucose), and switches the toolbar title, demo images and buy button to that plan. The buy
 * button's label reads the price and name that HypertensionHomeFragment stored, and its listener
 * posts an add-order event that HypertensionHomeFragment handles. The 3D button opens a
 * plan-specific 3D demo only once a stored flag reports that the home page is ready.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galmelix.dhealth.R
import com.galmelix.dhealth.v3.activity.unity.Activity_HighBloodPressure
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.utils.SpUtils
import com.vellanor.common.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_high_pressure_scheme_demo.*

class SchemeDemoFragment : BaseFragment2() {

    override fun initView() {
    }

    override fun initData() {

        // demoType lives in the companion object, so every instance shares it; a missing argument
        // falls back to 0.
        demoType = arguments?.getInt("type") ?: 0

        updateViewsForType()

        toolbar_demo.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pop()
            }
        })

        iv_goto_3d_unity.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Reads the readiness flag, which defaults to false when it was never stored.
                val iscanin = SpUtils.getBoolean("isbaikecilck", false) as Boolean

                // Re-read from this instance's own arguments, because another SchemeDemoFragment
                // may have overwritten the shared demoType since initData ran.
                demoType = arguments?.getInt("type") ?: 0

                if (iscanin) {
                    if (demoType == 0) {
                        // Blood pressure opens a separate activity with manageId "0" and type_hp
                        // 1, while blood glucose opens another fragment on this stack.
                        val intent = Intent(_mActivity, Activity_HighBloodPressure::class.java)
                        intent.putExtra("manageId", "0")
                        intent.putExtra("type_hp", 1)
                        _mActivity.startActivity(intent)
                    } else if (demoType == 1) {
                        start(HyperGlycemiaFunc3dDemoFragment.newInstance())
                    }
                } else ToastUtils.show("请等待首页加载完毕")
            }
        })

    }

    // A demoType other than 0 or 1 keeps the layout's defaults and sets no buy listener.
    fun updateViewsForType() {
        if (demoType == 0) {
            toolbar_title.text = "高血压管理"
            iv_demo_3_1_1.visibility = View.VISIBLE
            iv_demo_3_3_1.visibility = View.VISIBLE
            iv_demo_3_1_2.visibility = View.GONE
            iv_demo_3_3_2.visibility = View.GONE
            // Until HypertensionHomeFragment's commodity load succeeds, the price and name are
            // empty, so the label shows only the currency sign and a space.
            tv_to_buy.text = "￥" + HypertensionHomeFragment.pressurePrice + " " + HypertensionHomeFragment.pressureName
            tv_to_buy.setOnClickListener (BuyPressureClickListener)
        } else if (demoType == 1) {
            toolbar_title.text = "高血糖管理"
            iv_demo_3_1_1.visibility = View.GONE
            iv_demo_3_3_1.visibility = View.GONE
            iv_demo_3_1_2.visibility = View.VISIBLE
            iv_demo_3_3_2.visibility = View.VISIBLE
            tv_to_buy.text = "￥" + HypertensionHomeFragment.glycemiaPrice + " " + HypertensionHomeFragment.glycemiaName
            tv_to_buy.setOnClickListener (BuyBloodClickListener)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_scheme_demo
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        var demoType = 0
        fun newInstance(bundle: Bundle): SchemeDemoFragment {
            val schemeDemoFragment = SchemeDemoFragment()
            schemeDemoFragment.arguments = bundle
            return schemeDemoFragment
        }
    }

}
