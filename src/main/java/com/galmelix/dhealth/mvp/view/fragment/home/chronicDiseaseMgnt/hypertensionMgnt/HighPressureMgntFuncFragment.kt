/*
 * Builds a hypertension management screen with two pager tabs under a toolbar. initData fills a
 * title list and a page list in the same order, then wraps both in a TabFragmentPagerAdapter on
 * the child fragment manager. It then binds the tab strip to the pager, while each page is handed
 * this fragment through attachParent.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import com.galmelix.dhealth.R
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.bean.HorizontalTabTitle
import com.vellanor.common.utils.TabFragmentPagerAdapter
import kotlinx.android.synthetic.main.fragment_high_pressure_mgnt_detail.*

/**
 * Chronic disease management page for hypertension: a management plan tab and a private doctor tab.
 */
class HighPressureMgntFuncFragment : BaseFragment2() {

    // A factory property: each read returns a new page.
    companion object {
        /**
         * Calls the property below, so each call returns a new fragment rather than a shared one.
         */
        fun newInstance() = newInstance
        val newInstance : HighPressureMgntFuncFragment get() = HighPressureMgntFuncFragment()
    }

    private var adapter : TabFragmentPagerAdapter? = null
    private var fragments = arrayListOf<BaseFragment2>()
    private var titles = arrayListOf<HorizontalTabTitle<Int>>()


    override fun getLayoutId() = R.layout.fragment_high_pressure_mgnt_detail

    override fun initView() {
        tv_title.text = "慢病管理"
        // The back arrow finishes _mActivity rather than popping this fragment.
        toolbar.setNavigationOnClickListener { _mActivity.finish() }
    }

    override fun initData() {
        // Fresh lists, so calling initData again starts from two entries instead of appending to
        // the old ones.
        fragments = arrayListOf()
        titles = arrayListOf()
        with(titles) {
            add(HorizontalTabTitle("管理方案",0))
            add(HorizontalTabTitle("私人医生",1))
        }
        with(fragments) {
            add(HighPressureMgntVp1Fragment.instance)
            HighPressureMgntVp1Fragment.instance.attachParent(this@HighPressureMgntFuncFragment)
            add(HighPressureMgntVp2Fragment.instance)
            HighPressureMgntVp2Fragment.instance.attachParent(this@HighPressureMgntFuncFragment)
        }
        adapter = null
        adapter = TabFragmentPagerAdapter(childFragmentManager,titles, fragments)
        vp_solution_detail.adapter = adapter
        tab_title.setViewPager(vp_solution_detail)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
