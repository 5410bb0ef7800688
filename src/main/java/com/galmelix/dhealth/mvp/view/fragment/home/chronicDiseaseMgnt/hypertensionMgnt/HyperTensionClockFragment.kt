/*
 * Builds a four-tab daily check-in screen whose tabs are filled from a single intervention
 * request. Every resume sends the manageId of the activity-shared view model to
 * getInterventionInfo. On success the fragment rebuilds the pager, then hands each tab its list, a
 * done flag and a shared interventionId. Each tab class is reached through its newInstance(), so
 * the objects placed in the pager are the same ones that later receive the data.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders

import com.vellanor.common.utils.RxLifecycleUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.InterventionAllListBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Sport
import com.galmelix.dhealth.network.api.HealthDataManager
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import kotlinx.android.synthetic.main.fragment_high_pressure_daily_clock.*

class HyperTensionClockFragment : BaseFragment2() {
    companion object {
        fun newInstance() = newInstance
        val newInstance: HyperTensionClockFragment by lazy { HyperTensionClockFragment() }

    }

    // Assigned in initData from the activity-scoped provider, so fragments in the same activity
    // share one model. fetchInterventionList reads it, and reading it before initData has assigned
    // it throws UninitializedPropertyAccessException.
    private lateinit var viewModel: HighPressureFuncModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_daily_clock
    }

    override fun initView() {
        toolbar.setNavigationOnClickListener {
            _mActivity.finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so coming back to this screen rebuilds the tabs with current
        // data.
        fetchInterventionList()
    }

    override fun initData() {
        viewModel = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)
    }


    // Replaces titles, mFragments and adapter each time it runs. titles and mFragments stay
    // index-aligned with four entries each, so page i takes titles[i] as its label and
    // mFragments[i] as its content.
    fun setupViewPager() {
        titles = ArrayList()
        titles = arrayListOf("用药", "膳食", "运动", "监控")
        mFragments = ArrayList()

        mFragments.add(Clock1MedicineFragment.newInstance())
        mFragments.add(Clock2MeallsFragment.newInstance())
        mFragments.add(Clock3SportsFragment.newInstance())
        mFragments.add(Clock4BloodMeasureFragment.newInstance())

        adapter = null
        adapter = ClockPagerAdapter(childFragmentManager)

        // If viewpager is null, the adapter is still built but is not attached.
        viewpager?.let {
            it.adapter = adapter
        }
        tab_title.setViewPager(viewpager)
    }


    private var adapter: ClockPagerAdapter? = null


    // Declared inner so it reads the outer mFragments and titles at the moment it is asked; fm!!
    // throws if it is given null.
    internal inner class ClockPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    var mFragments: ArrayList<Fragment> = ArrayList()
    var titles: ArrayList<String> = ArrayList()


    fun setMedicineRecord(medicineRecord: String?) {

    }

    var sportList: List<Sport>? = null
    var interventionId: String? = null

    fun fetchInterventionList() {
        HealthDataManager.getService()
            .getInterventionInfo(viewModel.manageId.value)
            .compose(RxLifecycleUtils.bindLifecycle(this@HyperTensionClockFragment))
            .subscribe(object : DefaultObserver<BasicResponse<InterventionAllListBean>>() {
                // Only success is handled here; any other outcome is left to DefaultObserver.
                override fun onSuccess(response: BasicResponse<InterventionAllListBean>) {
                    val resultData = response.data
                    var mealList = resultData.mealList
                    sportList = resultData.sportList
                    var medicinList = resultData.medicineList
                    setMedicineRecord(resultData.medicineRecord)
                    // The id comes from the first meal entry. An empty mealList leaves it
                    // null.
                    interventionId = mealList.firstOrNull()?.interventionId
                    setupViewPager()

                    // Each record flag is true only when the value equals "1" exactly. For
                    // example, "0" or "true" both give false.
                    Clock1MedicineFragment.newInstance()
                        .setData(
                            medicinList,
                            resultData.medicineRecord.equals("1"),
                            interventionId
                        )
                    Clock2MeallsFragment.newInstance()
                        .setData(mealList, resultData.mealRecord.equals("1"), interventionId)
                    Clock3SportsFragment.newInstance()
                        .setSportsData(sportList, resultData.sportRecord.equals("1"), interventionId)
                    // Here newInstance is this fragment's own companion singleton, passed in place
                    // of a list.
                    Clock4BloodMeasureFragment.newInstance()
                        .setSchemeData(
                            newInstance,
                            resultData.bpRecord.equals("1"),
                            interventionId
                        )
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
