/*
 * Holds a pager with four tabs (medicine, meals, sport, monitoring) and feeds each tab the
 * intervention data for the managed patient. Each onResume requests intervention info for manageId
 * from the activity-scoped HighPressureFuncModel, so initData must already have set the lateinit
 * viewModel. On success, setupTabs rebuilds the page list and a new ClockPagerAdapter. Then each
 * child gets its list, a record flag that is true only for "1", and the first meal interventionId.
 * The companion keeps one lazily created instance, so newInstance and getInstance return the same
 * fragment.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.vellanor.common.utils.RxLifecycleUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.InterventionAllListBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Sport
import com.galmelix.dhealth.network.api.HealthDataManager
import com.flyco.tablayout.SlidingTabLayout
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

class HyperGlycemiaClockFragment : BaseFragment2() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_daily_clock
    }

    private var pagerAdapter: ClockPagerAdapter? = null
    override fun initView() {
        // The toolbar's back arrow closes the whole host activity.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            _mActivity.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from another screen rebuilds the tabs from fresh
        // data.
        loadInterventions()
    }

    private lateinit var viewModel: HighPressureFuncModel

    var sportList:List<Sport>? = null;

    override fun initData() {
        viewModel = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)
    }

    var interventionId: String? = null

    /**
     * Replaced in setupTabs; the inner ClockPagerAdapter reads these fields directly, so it always
     * sees the current lists.
     */
    var fragments = ArrayList<Fragment>()
        private set
    var tabTitles = ArrayList<String>()
        private set
    fun setupTabs() {
        tabTitles = ArrayList<String>();
        // Titles must stay in the same order as the pages added below, because getPageTitle and
        // getItem use the same position for both.
        tabTitles = arrayListOf("用药", "膳食", "运动","监控")

        //四个子模块
        fragments = ArrayList<Fragment>();
        // Pages come from each class's getInstance; the data pushed later through getInstance
        // reaches these pages only if those calls return the same objects.
        fragments.add(
            Clock1MedicineFragment.getInstance()
        );
        fragments.add(
            Clock2MeallsFragment.getInstance()
        );
        fragments.add(
            Clock3SportsFragment.getInstance()
        );
        fragments.add(
            Clock5HyperGlymeciaFragment.getInstance()
        );
        pagerAdapter = null
        // A new adapter is built on childFragmentManager on each load and set on the pager before
        // the tab layout is bound to it.
        pagerAdapter = ClockPagerAdapter(childFragmentManager);

        view?.findViewById<ViewPager>(R.id.viewpager)?.adapter = pagerAdapter
        // Unlike the safe call above, requireView throws if the view is gone when the response
        // arrives.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_title).setViewPager(requireView().findViewById(R.id.viewpager));

    }

    fun loadInterventions() {
        var rsp = HealthDataManager.getService()
            .getInterventionInfo(viewModel.manageId.value)
        rsp.compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<
                    BasicResponse<InterventionAllListBean>>() {
                override fun onSuccess(response: BasicResponse<InterventionAllListBean>) {
                    val data = response.data
                    val mealList = data.mealList
                    sportList = data.sportList
                    val medicinList = data.medicineList

                    setMedicineRecord(data.medicineRecord);

                    // The first interventionId of mealList, if there is one, is
                    // handed to all four tabs.
                    interventionId = mealList.firstOrNull()?.interventionId
                    // Tabs are rebuilt before the setData calls below, so the data is handed over
                    // after the new adapter is in place.
                    setupTabs()

                    // equals("1") is false for any other value, null included, so each flag is
                    // true only for the exact string "1".
                    Clock1MedicineFragment.getInstance()
                        .setData(medicinList, data.medicineRecord.equals("1"), interventionId)
                    Clock2MeallsFragment.getInstance()
                        .setData(mealList, data.mealRecord.equals("1"), interventionId)

                    Clock3SportsFragment.getInstance()
                        .setSportsData(sportList, data.sportRecord.equals("1"), interventionId)

                    // getInstance() here is this class's shared lazy instance, handed to the
                    // monitoring tab.
                    Clock5HyperGlymeciaFragment.getInstance()
                        .bindArguments(getInstance(), data.bgRecord.equals("1"), interventionId);

                }
            })
    }

    fun setMedicineRecord(medicineRecord: String?) {}


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Passing a null FragmentManager throws at fm!! when the adapter is constructed.
     */
    inner class ClockPagerAdapter(fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!) {
        override fun getCount(): Int {
            return fragments.size
        }

        //ViewPager与TabLayout绑定后，这里获取到PageTitle就是Tab的Text
        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }

        //根据PagerAdapter每次添加不同的fragment
        override fun getItem(position: Int): Fragment {
            val fragment = fragments[position]
            return fragment
        }
    }

    companion object {
        fun newInstance() = newInstance
        /**
         * by lazy creates the fragment on first access and returns that same object afterwards;
         * the public newInstance() also returns it.
         */
        private val newInstance by lazy { HyperGlycemiaClockFragment() }
        fun getInstance() = newInstance;
    }
}
