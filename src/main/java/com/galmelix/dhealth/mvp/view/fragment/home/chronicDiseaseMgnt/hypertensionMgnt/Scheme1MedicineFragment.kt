/*
 * Runs a weekly medication-scheme screen for hypertension management, with a horizontal weekday
 * strip above a vertical medicine list. initData must run first, because it takes the
 * activity-scoped view model that loadMedicineList reads. It then builds the week strip, which
 * marks today, selects it and starts the first load, and then attaches the list adapter. Picking a
 * weekday moves the selection and reloads. Each successful response replaces the list's contents.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellanor.common.utils.RxLifecycleUtils
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.SchemeMedicine1ListAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.WeekAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.medicineListBean
import com.galmelix.dhealth.utils.WeekDayUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Scheme1MedicineFragment: BaseFragment2(), BaseQuickAdapter.OnItemClickListener {



    companion object {
        fun newInstance() = Scheme1MedicineFragment()

        /**
         * Created on first access and then kept for the whole process, so getInstance always
         * returns one shared fragment, while newInstance builds a fresh one on each call.
         */
        private val instanceLazy by lazy {
            Scheme1MedicineFragment()
        }

        fun getInstance(): Scheme1MedicineFragment = instanceLazy

    }

    /**
     * Assigned in initData before any load is started; calling loadMedicineList before that
     * assignment would throw, since the property is lateinit.
     */
    private lateinit var viewModel: HighPressureFuncModel

    /**
     * Lives as long as the fragment: initSchemeList attaches it to the list view and every
     * successful load swaps its data.
     */
    val medicineAdapter = SchemeMedicine1ListAdapter()

    override fun initView() {
        requireView().findViewById<Toolbar>(ViewIds.toolbar1).setNavigationOnClickListener {_mActivity.finish()  }
    }

    override fun initData() {
        // Scoped to the host activity rather than this fragment, so fragments of the same activity
        // see the same manageId.
        viewModel = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)
        initWeekRecycler()
        initSchemeList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_mgnt_scheme1_medicine
    }


    fun loadMedicineList(){
        // Sends only the manage id from the view model; the call is composed with the fragment's
        // lifecycle binding, and the result replaces the adapter data rather than appending to it.
        HealthDataManager.getService().listMedicine(viewModel.manageId.value)
            .compose(RxLifecycleUtils.bindToLifecycle<BasicResponse<medicineListBean>>(this))
            .subscribe(object : DefaultObserver<BasicResponse<medicineListBean>>() {
                override fun onSuccess(response: BasicResponse<medicineListBean>) {
                    val resultData: medicineListBean = response.data
                    Log.d("DAIR--",resultData.medicineList.toString());
                    medicineAdapter.setNewData (resultData.medicineList)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })

    }

    fun initWeekRecycler(){
        requireView().findViewById<RecyclerView>(ViewIds.recy_week_1_medicine).apply {
            // Lays the weekday cells out in one scrolling row.
            layoutManager = LinearLayoutManager(_mActivity,LinearLayoutManager.HORIZONTAL,false)
        }.run {
            val adapter = WeekAdapter().apply{
                // 设置 Recycler
                requireView().findViewById<RecyclerView>(ViewIds.recy_week_1_medicine).adapter = this
                // 加载数据
                WeekDayUtils.getWeekDaysFor(Locale.CHINESE).apply {
                    setNewData(this)
                }
                // 加载当前日期
                val date = Date()
                val cal = Calendar.getInstance()
                cal.firstDayOfWeek = Calendar.MONDAY
                cal.time = date
                // Calendar numbers Sunday as 1 through Saturday as 7, so this gives Sunday 0 and
                // Saturday 6; setting the first day of the week does not change DAY_OF_WEEK.
                val day_week = cal[Calendar.DAY_OF_WEEK] - 1
                // Shifts to a Monday-based index, so Monday gives (1+6)%7 = 0 and Sunday gives
                // (0+6)%7 = 6.
                var w = (day_week + 6) % 7 // 周几数据从零开始，而星期验证是从1开始，所有要减1
                // Today's cell is both marked and pre-selected when the strip first appears.
                this.todayPosition = w
                this.selectedPosition = w   //设置选中
                day_week.toString()
                loadMedicineList()
            }
            // Only the week strip gets this listener, so onItemClick receives just weekday taps.
            adapter.setOnItemClickListener(this@Scheme1MedicineFragment)
        }

    }
    /**
     * 初始化条目数据
     */
    fun initSchemeList() {
        requireView().findViewById<RecyclerView>(ViewIds.rcylr_medicine_scheme_list).apply {
            layoutManager = LinearLayoutManager(_mActivity,LinearLayoutManager.VERTICAL,false)
        }.run {
            requireView().findViewById<RecyclerView>(ViewIds.rcylr_medicine_scheme_list).adapter = medicineAdapter
        }
    }

    /**
     * Callback method to be invoked when an item in this RecyclerView has
     * been clicked.
     *
     * implementers can call [.getAdapterPosition] ()} to get the position
     * of the view that was clicked and can call [.getData] to get
     * the item associated with this position.
     *
     * @param adapter  The BaseQuickAdapter where the click happened.
     * @param view     The view that was clicked within the item's layout
     * (or the item's layout if you didn't specify any subviews).
     * @param position The position of the item.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Any adapter other than WeekAdapter falls through and is ignored.
        when (adapter) {
            is WeekAdapter -> {
                adapter.selectedPosition = position

                var weekNum = position+1
                weekNum.toString()
                // Reloads after each tap, even when the tapped day was already selected.
                loadMedicineList()
            }
        }
    }

    override fun onDestroyView() {
        // Only defers to the base class; the network subscription is tied to the lifecycle through
        // its composition instead.
        super.onDestroyView()
    }
}
