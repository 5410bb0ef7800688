/*
 * Shows the managed patient's private doctor and, once a doctor is found, fills two lists: weekly
 * reports and recommended courses. initData takes the activity-scoped HighPressureFuncModel and
 * then calls loadDoctorInfo, which reads manageId from it. If manageId is missing or "0", or the
 * doctor response is empty, only the no-doctor panel is shown and no list is loaded. A found
 * doctor triggers setupWeekStatics and loadRecommendCourses, which attach the adapters and request
 * their data. Tapping a row opens LessonDetailActivity or HighPressureWeekStaticsActivity with
 * extras taken from the tapped item.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellanor.common.utils.ImageLoader2
import com.vellanor.common.utils.RxLifecycleUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.activity.LessonDetailActivity
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.RecommendCourseAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.WeekStaticsAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.PrivateDoctorInfo
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.RecommendCourseData
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.weekReportList
import com.galmelix.dhealth.network.api.HealthDataManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import okhttp3.MediaType
import okhttp3.RequestBody

class HighPressureMgntVp2Fragment : BaseFragment2() {
    companion object {
        /**
         * Both instance and getInstance go through newInstance, so every read builds a new
         * fragment; the JvmName annotation exposes the property getter to Java as instanceValue.
         */
        @get:JvmName("instanceValue") val instance get() = newInstance
        /**
         * Every getInstance call creates a new fragment object, with its own adapters and
         * viewModel field.
         */
        private val newInstance get() = HighPressureMgntVp2Fragment()
        fun getInstance() = newInstance;
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_private_doc
    }

    /**
     * Assigned in initData; the week-report click listener reads it without a safe call, so
     * initData must have run before any row is tapped.
     */
    private lateinit var viewModel: HighPressureFuncModel;
    /**
     * Both adapters live as long as the fragment; each response replaces their contents through
     * setNewData instead of creating new adapters.
     */
    val courseAdapter = RecommendCourseAdapter();
    val weekStaticsAdapter = WeekStaticsAdapter()
    fun attachParent(parent: BaseFragment2) {}
    override fun initView() {
    }

    override fun initData() {
        // Scoping the model to requireActivity() means manageId and diseaseType are whatever other
        // screens of the same activity stored there.
        viewModel = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)
        loadDoctorInfo();

    }


    fun loadDoctorInfo() {
        // Both a null value and the exact string "0" count as no managed record; for example
        // manageId "0" goes straight to the else branch without a request.
        if (null != viewModel?.manageId?.value && "0" != viewModel?.manageId?.value) {
            val httpCall =
                HealthDataManager.getService()
                    .getPrivateDoctorInfo(viewModel?.manageId?.value.toString())
            httpCall.compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<PrivateDoctorInfo>>() {
                    override fun onSuccess(response: BasicResponse<PrivateDoctorInfo>) {
                        val data = response.data

                        //没有更多信息
                        if (null == data || TextUtils.isEmpty(data.toString()) || data.doctorId == 0 || data.toString() =="{}") {
                            // Null data, a blank or "{}" string form, or doctorId 0 all count as
                            // no doctor: the no-doctor panel is shown and the lists are never set
                            // up.
                            requireView().findViewById<RelativeLayout>(R.id.rl_no_doc_info)
                                .visibility = View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.rl_doc_info)
                                .visibility = View.GONE
                            return
                        }
                        requireView().findViewById<RelativeLayout>(R.id.rl_doc_info).visibility =
                            View.VISIBLE;
                        requireView().findViewById<RelativeLayout>(R.id.rl_no_doc_info).visibility =
                            View.GONE

                        // Runs on every successful doctor response, so each call reattaches layout
                        // managers and fires two more requests.
                        setupWeekStatics()
                        loadRecommendCourses()
                        requireView().findViewById<TextView>(R.id.tv_doctor_name).setText(data.doctorName)
                        requireView().findViewById<TextView>(R.id.tv_doctor_hosp)
                            .setText(data.agencyName)
                        requireView().findViewById<TextView>(R.id.tv_doctor_level).setText(data.title)
                        requireView().findViewById<TextView>(R.id.tv_doctor_good_at)
                            .setText(data.field)
                        ImageLoader2.loadImage(
                            requireView().findViewById<ImageView>(R.id.iv_doctor_head),
                            data.head
                        )

                    }
                })
        } else {
            // Mirrors the empty-response branch, but here no network call is made at all.
            requireView().findViewById<RelativeLayout>(R.id.rl_no_doc_info)
                .visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_doc_info)
                .visibility = View.GONE
            return
        }
    }


    /**
     * Sets a vertical list, attaches courseAdapter, and requests courses with the fixed arguments
     * "dhealth", 1 and 10.
     */
    fun loadRecommendCourses() {
        requireView().findViewById<RecyclerView>(R.id.rcyr_doc_courses)
            .layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false) as RecyclerView.LayoutManager?
        requireView().findViewById<RecyclerView>(R.id.rcyr_doc_courses)
            .adapter = courseAdapter;

        val httpCall =
            HealthDataManager.getService()
                .listRecommendCourses("dhealth", 1, 10)
        // This request is composed with applyLifecycle, while the doctor and week-report requests
        // use bindToLifecycle.
        httpCall.compose(RxLifecycleUtils.applyLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<List<RecommendCourseData>>>() {
                override fun onSuccess(response: BasicResponse<List<RecommendCourseData>>?) {
                    val dataList = response?.data
                    // A null list is passed straight to the adapter.
                    courseAdapter.setNewData(dataList)
                    // The listener is replaced on each response and captures that response's
                    // dataList, so position indexes the list that was displayed.
                    courseAdapter.onItemClickListener =
                        BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                            val scoreBean =
                                if (dataList != null) dataList[position] else null
                            val intent = Intent(
                                mContext,
                                LessonDetailActivity::class.java
                            )
                            // When dataList is null, scoreBean is null and Kotlin's toString on
                            // null yields the text "null", so the extras become "null" rather than
                            // being left out.
                            intent.putExtra("sectionId", scoreBean?.id.toString())
                            intent.putExtra("sectionType", "3")
                            // Appending "" to the string changes nothing; the extra is the lesson
                            // count as text.
                            intent.putExtra(
                                "sectionLessonCount",
                                scoreBean?.lessonCount.toString() + ""
                            )
                            startActivity(intent)

                        }

                }
            })
    }

    /**
     * The adapter is attached before loadWeekReports runs, so the data from the response lands in
     * a list that is already on screen.
     */
    fun setupWeekStatics() {
        requireView().findViewById<RecyclerView>(R.id.rcyr_week_statics)
            .layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false) as RecyclerView.LayoutManager?
        requireView().findViewById<RecyclerView>(R.id.rcyr_week_statics)
            .adapter = weekStaticsAdapter;

        loadWeekReports();
    }

    fun loadWeekReports() {
        // Request body with one page of up to 999 reports and status "1"; Gson turns it into JSON
        // such as {"pageNo":1,"pageSize":999,"manageId":"12","status":"1"}, with key order
        // following the HashMap.
        val queryMap = HashMap<String, Any?>()
        queryMap["pageNo"] = Integer.valueOf(1)
        queryMap["pageSize"] = Integer.valueOf(999)
        // manageId goes in as a string; a null value would become "null", but this method is only
        // reached after loadDoctorInfo's manageId check.
        queryMap["manageId"] = viewModel?.manageId?.value.toString()
        queryMap["status"] = "1"
        val ss = Gson().toJson(queryMap)
        val body =
            RequestBody.create(MediaType.parse("application/json"), ss)
        val httpCall = HealthDataManager.getService().listWeekReportPage(body)
        httpCall.compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(object : DefaultObserver<BasicResponse<weekReportList>>() {
            override fun onSuccess(response: BasicResponse<weekReportList>?) {
                val dataList = response?.data?.list
                weekStaticsAdapter.setNewData(dataList)
                // At click time the listener indexes response.data.list again, the same list given
                // to the adapter.
                weekStaticsAdapter.onItemClickListener =
                    BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                        val scoreBean =
                            if (response?.data?.list != null) {
                                response?.data?.list!![position]
                            } else {
                                null
                            }

                        val intent = Intent(
                            mContext,
                            HighPressureWeekStaticsActivity::class.java
                        )
                        // The week screen gets the report id, manageId and DiseaseType from the
                        // shared model, interviewType, and a possibly shortened updateTime.
                        intent.putExtra("id", scoreBean?.id)
                        intent.putExtra(
                            "manageId",
                            viewModel.manageId.value
                        )
                        intent.putExtra("DiseaseType", viewModel.diseaseType.value)
                        intent.putExtra("interviewType", scoreBean?.interviewType)
                        // keep only the date part of longer timestamps
                        var updateTime = scoreBean?.updateTime
                        // A null value, or one of 10 characters or fewer, is passed as is; a
                        // 19-character value keeps only its first 10 characters.
                        if (updateTime != null && updateTime.length > 10) {
                            updateTime = updateTime.substring(0, 10)
                        }
                        intent.putExtra("updateTime", updateTime)
                        // Started through the host activity instead of the fragment's own
                        // startActivity.
                        _mActivity.startActivity(intent)

                    }
            }
        })

    }




    override fun onDestroyView() {
        super.onDestroyView()
    }


}
