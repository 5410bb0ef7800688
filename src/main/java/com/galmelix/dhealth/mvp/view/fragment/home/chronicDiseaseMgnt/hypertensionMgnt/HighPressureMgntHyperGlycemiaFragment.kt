/*
 * Builds the hyperglycemia management screen the same way as the hypertension one: two titled tabs
 * over a pager fed by a TabFragmentPagerAdapter on the child fragment manager. The first tab holds
 * a glycemia plan page registered with checkParent, and the second uses the same
 * HighPressureMgntVp2Fragment page registered with attachParent.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import com.galmelix.dhealth.R
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.HorizontalTabTitle
import com.vellanor.common.utils.TabFragmentPagerAdapter
import kotlinx.android.synthetic.main.fragment_high_pressure_mgnt_detail.*

/**
 * Chronic disease management page for hyperglycemia: a management plan tab and a private doctor tab.
 */
class HighPressureMgntHyperGlycemiaFragment : BaseFragment2() {

    companion object {
        fun newInstance() = newInstance
        /**
         * Lazy, so every call returns the one fragment built on first access.
         */
        val newInstance : HighPressureMgntHyperGlycemiaFragment by lazy { HighPressureMgntHyperGlycemiaFragment() }
    }

    private var adapter : TabFragmentPagerAdapter? = null
    private var fragments = arrayListOf<BaseFragment2>()
    private var titles = arrayListOf<HorizontalTabTitle<Int>>()

    override fun getLayoutId() = R.layout.fragment_high_pressure_mgnt_detail

    override fun initView() {
        tv_title.text = "慢病管理"
        // The back arrow calls pop() instead of finishing _mActivity as the hypertension screen
        // does.
        toolbar.setNavigationOnClickListener { pop() }
    }

    override fun initData() {
        fragments = arrayListOf()
        titles = arrayListOf()
        with(titles) {
            add(HorizontalTabTitle("管理方案",0))
            add(HorizontalTabTitle("私人医生",1))
        }
        with(fragments) {
            add(HighPressureMgntGlycemiaVp1Fragment.instance)
            HighPressureMgntGlycemiaVp1Fragment.instance.checkParent(this@HighPressureMgntHyperGlycemiaFragment)
            add(HighPressureMgntVp2Fragment.instance)
            HighPressureMgntVp2Fragment.instance.attachParent(this@HighPressureMgntHyperGlycemiaFragment)
        }
        adapter = null
        adapter = TabFragmentPagerAdapter(childFragmentManager,titles, fragments)
        vp_solution_detail.adapter = adapter
        // Bound after the adapter is set, so the strip is tied to a pager that already holds both
        // pages.
        tab_title.setViewPager(vp_solution_detail)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
