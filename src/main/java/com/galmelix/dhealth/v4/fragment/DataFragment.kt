package com.galmelix.dhealth.v4.fragment

import androidx.fragment.app.Fragment
import com.galmelix.dhealth.R
import com.galmelix.dhealth.v4.adapter.TitleFragmentPagerAdapter
import com.vellanor.common.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_data.*

class DataFragment : BaseFragment() {

    private val healthDataFragment: HealthDataFragment by lazy {
        HealthDataFragment()
    }

    private val medicalDataFragment: MediacalDataFragment by lazy {
        MediacalDataFragment()
    }

    private val baseInfoFragment: BaseInfoFragment by lazy {
        BaseInfoFragment()
    }

    val fragments: ArrayList<Fragment> = ArrayList()

    override fun initView() {
        // The order must match the title array: health data, medical data, basic info. Each
        // initView call rebuilds the list, and the lazy fields return the same three instances.
        fragments.clear()
        fragments.add(healthDataFragment)
        fragments.add(medicalDataFragment)
        fragments.add(baseInfoFragment)
        val fragadapter = TitleFragmentPagerAdapter(context,
                childFragmentManager, fragments,
                arrayOf("健康数据", "医学数据", "基本信息"))
        vp_data.adapter = fragadapter
        tab_data.setupWithViewPager(vp_data)
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_data
    }
}
