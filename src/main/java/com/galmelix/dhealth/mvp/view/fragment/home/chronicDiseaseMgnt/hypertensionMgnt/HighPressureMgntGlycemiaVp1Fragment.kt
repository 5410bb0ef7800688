/*
 * Shows a blood-glucose management tab: each resume rebuilds a horizontal picker of ten glucose
 * measurement codes, then, if the activity-scoped HighPressureFuncModel holds a manageId other
 * than "0", fetches summary values and either shows the filled view or the empty one. When summary
 * data exists it loads the chart for the first code, refreshes today's check-in icons and wires
 * four entries that open HighPressureClockActivity. Picking a code calls loadSugarData, which
 * stores the code in chartCode so only the latest request redraws; the chart series live in
 * dateList and valueList, which drawChart reads. refreshClockStatus and openClock use the
 * viewModel field set in initData, so initData must run before them.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellanor.common.utils.LogUtils
import com.vellanor.common.utils.RxLifecycleUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.PressureSugarDataBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.PressureSugarAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HyperGlycemiaValueListBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.PRessureSugerBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.todayCardStatus
import com.galmelix.dhealth.network.api.HealthDataManager
import com.vellanor.common.utils.DensityUtils
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import kotlinx.android.synthetic.main.fragment_hyper_glycemia_vp_1.*

import lecho.lib.hellocharts.gesture.ContainerScrollType
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.Viewport

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Fragment whose layout comes from getLayoutId; all UI work starts from onResume through
 * refreshPage.
 */
class HighPressureMgntGlycemiaVp1Fragment : BaseFragment2() {

    companion object {
        /**
         * A getter, so each read of instance builds a new fragment, the same as newInstance.
         */
        val instance get() = HighPressureMgntGlycemiaVp1Fragment()
        /**
         * newInstance returns a new fragment on each call.
         */
        private val instanceLazy = lazy { HighPressureMgntGlycemiaVp1Fragment() }
        fun newInstance() = HighPressureMgntGlycemiaVp1Fragment()
    }

    fun checkParent(parent: BaseFragment2) {

    }

    /**
     * Display labels for the picker, paired by index with presCodes; refreshPage replaces both
     * lists each time it runs.
     */
    private var presNames: ArrayList<String> = ArrayList()

    /**
     * Default of 60.0f is kept until a summary entry with code "weight" overwrites it; openClock
     * passes this value to the clock screen.
     */
    var weight = 60.0f

    var presCodes: ArrayList<String> = ArrayList()

    /**
     * Picker items built from presNames and presCodes; the click handler keeps exactly one of them
     * selected.
     */
    var presBeans: ArrayList<PRessureSugerBean> = ArrayList()

    /**
     * Holds weight_range's text colors from the first successful load, so every later load
     * restores them before a positive diff may recolor the text. Example: diff "2" turns the text
     * to the highlight color, then a reload with diff "-1" resets it to the saved colors.
     */
    private var weightRangeColors: ColorStateList? = null

    /**
     * Same caching as weightRangeColors, applied to the weight arrow's visibility, so an arrow
     * shown by one load falls back to its first-seen state on the next.
     */
    private var weightArrowVisibility: Int? = null

    /**
     * Code of the most recent chart request; loadSugarData drops any response whose code no longer
     * matches it.
     */
    private var chartCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_hyper_glycemia_vp_1
    }

    override fun initView() {

    }

    /**
     * Chart X labels, replaced by loadSugarData and read by drawChart.
     */
    var dateList: ArrayList<String> = java.util.ArrayList()

    /**
     * Chart Y values as strings, index-aligned with dateList; drawChart parses each one with
     * toFloat.
     */
    var valueList: ArrayList<String> = java.util.ArrayList()
    /**
     * Set in initData from the activity scope; refreshPage uses its own local lookup instead.
     */
    private lateinit var viewModel: HighPressureFuncModel

    /**
     * Rebuilds the picker and reloads the summary; it runs on every onResume, so each step must
     * tolerate repeating.
     */
    fun refreshPage() {
        // Fresh lists here stop repeated resumes from appending the ten entries again.
        presNames = java.util.ArrayList()
        presCodes = java.util.ArrayList()
        presBeans = java.util.ArrayList()
        presNames.add("空腹血糖")
        presNames.add("早餐前血糖")
        presNames.add("早餐后血糖")
        presNames.add("午餐前血糖 ")
        presNames.add("午餐后血糖")
        presNames.add("晚餐前血糖")
        presNames.add("晚餐后血糖")
        presNames.add("睡前血糖")
        presNames.add("随机血糖 ")
        presNames.add("夜间血糖 ")

        presCodes.add("fbg")
        presCodes.add("fbg-breakfast")
        presCodes.add("pbg-breakfast")
        presCodes.add("fbg-lunch")
        presCodes.add("pbg-lunch")
        presCodes.add("fbg-dinner")
        presCodes.add("pbg-dinner")
        presCodes.add("bg-beforesleep")
        presCodes.add("bg-random")
        presCodes.add("bg-night")
        // This local shadows the field but resolves to the same activity-scoped model.
        val viewModel = ViewModelProviders.of(requireActivity())[HighPressureFuncModel::class.java]
        // A missing manageId, or "0", means there is nothing to manage, so the else branch shows
        // the empty view.
        if (viewModel.manageId.value != null && !"0".equals(viewModel.manageId.value)) {
            recy_sugar.let {
                // A new adapter is attached on every refresh, so selection always starts again at
                // the first item.
                it.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
                val preAdapter = PressureSugarAdapter()
                it.adapter = preAdapter
                // 第一项默认选中
                for (i in 0..presNames.size-1) {
                    if (i==0) {
                        // The default selection matches the chart that onSuccess loads for
                        // presCodes[0].
                        var bPresBean = PRessureSugerBean(presNames[i], presCodes[i], true)
                        presBeans!!.add(bPresBean)
                    } else {
                        var bPresBean = PRessureSugerBean(presNames[i], presCodes[i], false)
                        presBeans!!.add(bPresBean)
                    }
                }
                preAdapter.setNewData(presBeans)
                // Clears every selection, marks the tapped item, redraws the list, then requests
                // that item's chart. Example: tapping position 2 leaves only presBeans[2] selected
                // and requests "pbg-breakfast".
                preAdapter.setOnItemClickListener { adapter, view, position ->
                    presBeans!!.run {
                        for (i in 0..size-1) {
                            presBeans!![i].run { if (position == i) isSeleted = true else isSeleted = false }
                        }
                    }
                    preAdapter.notifyDataSetChanged()
                    loadSugarData(presBeans!![position].code)
                }
            }
            // Summary request for the current manageId; the lifecycle binding ties the
            // subscription to this fragment.
            HealthDataManager.getService().getHyperglycemiaData(viewModel.manageId.value)
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : DefaultObserver<BasicResponse<HyperGlycemiaValueListBean>>() {
                        override fun onSuccess(response: BasicResponse<HyperGlycemiaValueListBean>) {
                            val resultData: HyperGlycemiaValueListBean? = response.getData()
                            // A null body, one whose text is "null", or a null or empty valueList
                            // all count as no data and show during_view_1_1.
                            if (resultData == null || resultData.toString().equals("null") || resultData.valueList == null || resultData.valueList.size == 0) {
                                during_view_1_1.visibility = View.VISIBLE
                                after_view_1_1.visibility = View.GONE
                            } else {
                                // Click targets are wired only when data exists; each passes a
                                // type from 0 to 3 and disease type "1" to openClock.
                                rl_clock_everyday.setOnClickListener {
                                    openClock(0, "1")
                                }
                                ll_to_medicine_scheme.setOnClickListener {
                                    openClock(1, "1")
                                }
                                ll_to_meals_scheme.setOnClickListener {
                                    openClock(2, "1")
                                }
                                ll_to_sports_scheme.setOnClickListener {
                                    openClock(3, "1")
                                }
                                after_view_1_1.visibility = View.VISIBLE
                                during_view_1_1.visibility = View.GONE
                                // Loads the first code's chart, matching the picker's default
                                // selection, before refreshing the check-in status.
                                loadSugarData(presCodes[0])
                                refreshClockStatus()
                                // This local shadows the valueList field; the field holds chart
                                // values, this one holds summary entries.
                                val valueList = resultData.valueList
                                if (valueList != null && valueList.size > 0) {
                                    for (ele in valueList) {
                                        // Entries with any other code are ignored.
                                        when (ele.code) {
                                            "weight" -> {
                                                weight_range?.let {
                                                    it.text = ele.diff
                                                }
                                                // currValue must be present and numeric here, since
                                                // the non-null assertion and toFloat throw
                                                // otherwise.
                                                weight = ele.currValue!!.toFloat()
                                                tv_weight_value.text = ele.currValue
                                                // Restores the cached color and arrow state before
                                                // the sign checks below decide whether to change
                                                // them.
                                                val rangeColors = weightRangeColors ?: weight_range.textColors
                                                weightRangeColors = rangeColors
                                                weight_range.setTextColor(rangeColors)
                                                val arrowVisibility = weightArrowVisibility ?: arrow_weight.visibility
                                                weightArrowVisibility = arrowVisibility
                                                arrow_weight.visibility = arrowVisibility
                                                // A null or unparsable diff counts as 0, so neither
                                                // branch runs. A negative diff shows a down arrow
                                                // and its absolute value (diff "-1.5" shows "1.5");
                                                // a positive one shows an up arrow, recolors the
                                                // text and leaves the raw diff.
                                                if ((ele.diff?.toFloatOrNull() ?: 0.0f) < 0.0f) {
                                                    arrow_weight.setImageResource(R.drawable.ic_arrow_downward_green_24dp)
                                                    arrow_weight.visibility = View.VISIBLE
                                                    weight_range.text = (0.0f - (ele.diff?.toFloatOrNull() ?: 0.0f)).toString()
                                                } else if ((ele.diff?.toFloatOrNull() ?: 0.0f) > 0.0f) {
                                                    arrow_weight.setImageResource(R.drawable.ic_arrow_upward_orange_24dp)
                                                    arrow_weight.visibility = View.VISIBLE
                                                    weight_range.setTextColor(Color.parseColor("#FF8F82"))
                                                }
                                            }
                                            "bmi" -> {
                                                // Same sign handling as weight, but nothing restores
                                                // the earlier color or arrow here.
                                                BMI_range.text = ele.diff
                                                tv_BMI_value.text = ele.currValue
                                                if ((ele.diff?.toFloatOrNull() ?: 0.0f) < 0.0f) {
                                                    arrow_bmi.setImageResource(R.drawable.ic_arrow_downward_green_24dp)
                                                    arrow_bmi.visibility = View.VISIBLE
                                                    BMI_range.text = (0.0f - (ele.diff?.toFloatOrNull() ?: 0.0f)).toString()
                                                } else if ((ele.diff?.toFloatOrNull() ?: 0.0f) > 0.0f) {
                                                    arrow_bmi.setImageResource(R.drawable.ic_arrow_upward_orange_24dp)
                                                    arrow_bmi.visibility = View.VISIBLE
                                                    BMI_range.setTextColor(Color.parseColor("#FF8F82"))
                                                }
                                            }
                                            "fbg" -> {
                                                // Shows the current value with a trailing slash and
                                                // the goal in a second view, e.g. "6.1/" next to
                                                // "7.0".
                                                var emtpyStr = ele.currValue + "/"
                                                tv_1_value.text = emtpyStr
                                                tv_1_value_.text = ele.goalValue
                                            }
                                            "pbg" -> {
                                                // Same layout as "fbg" for the second pair of value
                                                // views.
                                                var emtpyStr = ele.currValue + "/"
                                                tv_2_value.text = emtpyStr
                                                tv_2_value_.text = ele.goalValue
                                            }
                                            "ghb" -> {
                                                // Same sign handling as bmi, applied to the ghb
                                                // views.
                                                ghb_rate_range.text = ele.diff
                                                tv_ghb_rate_value.text = ele.currValue
                                                if ((ele.diff?.toFloatOrNull() ?: 0.0f) < 0.0f) {
                                                    arrow_ghb.setImageResource(R.drawable.ic_arrow_downward_green_24dp)
                                                    arrow_ghb.visibility = View.VISIBLE
                                                    ghb_rate_range.text = (0.0f - (ele.diff?.toFloatOrNull() ?: 0.0f)).toString()
                                                } else if ((ele.diff?.toFloatOrNull() ?: 0.0f) > 0.0f) {
                                                    arrow_ghb.setImageResource(R.drawable.ic_arrow_upward_orange_24dp)
                                                    arrow_ghb.visibility = View.VISIBLE
                                                    ghb_rate_range.setTextColor(Color.parseColor("#FF8F82"))
                                                }
                                            }
                                        }
                                    }
                                }
                                LogUtils.log("DAIR--result : " + resultData.valueList.toString())
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                        }
                    })

        } else {
            // No usable manageId: show the empty view and skip all network requests.
            during_view_1_1.visibility = View.VISIBLE
            after_view_1_1.visibility = View.GONE
        }
    }

    /**
     * Colors each check-in row by its flag: "1" gives the complete icon and bg_clock_button text
     * color, and any other value gives the incomplete icon and six_six.
     */
    fun refreshClockStatus() {
        val api = HealthDataManager.getService()
        api.getPunchCardStatus(viewModel.manageId.value)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<todayCardStatus>>() {
                    override fun onSuccess(response: BasicResponse<todayCardStatus>) {
                        iv_medicine_clock_status.setImageResource(
                                if (response.data.medicineRecord.equals("1")) R.drawable.icon_complete else R.drawable.icon_uncomplete
                        )
                        iv_meal_clock_status.setImageResource(
                                if (response.data.mealRecord.equals("1")) R.drawable.icon_complete else R.drawable.icon_uncomplete
                        )
                        iv_sport_clock_status.setImageResource(
                                if (response.data.sportRecord.equals("1")) R.drawable.icon_complete else R.drawable.icon_uncomplete
                        )
                        tv_medicine_clock_status.setTextColor(
                                getResources().getColor(if (response.data.medicineRecord.equals("1")) R.color.bg_clock_button else R.color.six_six)
                        )
                        tv_meal_clock_status.setTextColor(
                                getResources().getColor(if (response.data.mealRecord.equals("1")) R.color.bg_clock_button else R.color.six_six)
                        )
                        tv_sport_clock_status.setTextColor(
                                getResources().getColor(if (response.data.sportRecord.equals("1")) R.color.bg_clock_button else R.color.six_six)
                        )
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })

    }

    /**
     * Refreshing on every resume means data changed on the clock screen shows up on return.
     */
    override fun onResume() {
        super.onResume()
        refreshPage()
    }

    override fun initData() {
        // Scoped to the activity, so this fragment shares manageId with anything else using the
        // same activity's model.
        viewModel = ViewModelProviders.of(requireActivity())[HighPressureFuncModel::class.java]
    }

    /**
     * Starts HighPressureClockActivity with manageId, the entry type, the disease type and the
     * latest weight as extras.
     */
    fun openClock(type: Int, diseaseType: String) {
        val intent = Intent(_mActivity, HighPressureClockActivity::class.java)
        intent.putExtra("manageId", viewModel.manageId.value)
        intent.putExtra("type", type)
        intent.putExtra("DiseaseType", diseaseType)
        intent.putExtra("weight", weight)
        _mActivity.startActivity(intent)
    }

    /**
     * Builds one orange line from valueList over dateList indexes, plus a second blue line without
     * point markers, then fixes the Y range and sets how much of the X range is visible.
     */
    fun drawChart(isEmpty: Boolean) {
        mChartView.run {
            // 设置图标是否有交互
            isInteractive = true
            isScrollEnabled = true
            setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL)
            val mPointValues: MutableList<PointValue> = java.util.ArrayList()
            val mPointStdValues: MutableList<PointValue> = java.util.ArrayList()
            val mAxisXValues: MutableList<AxisValue> = java.util.ArrayList()
            val mAxisYValues: MutableList<AxisValue> = java.util.ArrayList()
            // X轴：日期标签
            for (i in 0..dateList.size-1) {
                // Dates sit at whole-number X positions, so point i and label i line up.
                val axisValue1: AxisValue = AxisValue((i * 1).toFloat())
                axisValue1.setLabel(dateList.get(i))
                mAxisXValues.add(axisValue1)
            }

            // Y轴：刻度 1 到 18
            for (i in 1..18) {
                // Y labels are fixed from 1 to 18, whatever the data holds.
                val axisValue1: AxisValue = AxisValue((i * 1).toFloat())
                axisValue1.setLabel((i * 1).toString())
                mAxisYValues.add(axisValue1)
            }
            for (i in 0..valueList.size -1) {
                // Each value becomes point (i, value); toFloat throws if a string is not numeric.
                mPointValues.add(PointValue((i * 1).toFloat(), valueList[i]?.toFloat() ?: 0.0f))
            }

            val line: Line = Line(mPointValues)
            line.setColor(resources.getColor(R.color.orange))
            line.setCubic(true)
            line.setPointRadius(DensityUtils.dp2px(_mActivity, 0.4f))
            line.setStrokeWidth(DensityUtils.dp2px(_mActivity, 0.5f))

            val lineStd: Line = Line(mPointStdValues)
            lineStd.setColor(resources.getColor(R.color.indicator_blue))
            lineStd.setCubic(true)
            lineStd.setPointRadius(DensityUtils.dp2px(_mActivity, 0.4f))
            lineStd.setStrokeWidth(DensityUtils.dp2px(_mActivity, 0.5f))
            lineStd.setHasPoints(false)
            val lines: MutableList<Line> = java.util.ArrayList()
            lines.add(line)
            lines.add(lineStd)
            val data = LineChartData(lines)
            val axisX: Axis = Axis()
            val axisY: Axis = Axis().setHasLines(true)
            axisX.setValues(mAxisXValues)
            axisX.setTextColor(-0x777778)
            axisX.setTextSize(10)
            axisY.setValues(mAxisYValues)
            axisY.setTextColor(resources.getColor(R.color.six_six))
            axisY.setTextSize(10)

            // 设置轴属性
            data.setAxisXBottom(axisX)
            data.setAxisYLeft(axisY)

            // 设置图表样式
            data.setValueLabelsTextColor(resources.getColor(R.color.nine_nine))
            setLineChartData(data)
            // Copies the chart's maximum viewport, then pins Y to 0..20 so values above 18 still
            // fit under the labels.
            val tempVp: Viewport = Viewport(maximumViewport) // 基于最大视图
            tempVp.bottom = 0F

            tempVp.top = 20F
            // With more than six dates the visible window runs from -0.1 to 6.3, about seven
            // points, and the rest is reached by horizontal scrolling.
            if (dateList.size > 6) {
                // 设置最大视图
                maximumViewport = tempVp

                // 设置当前展示视图界面
                tempVp.left = -0.1f
                tempVp.right = 6.3f
                currentViewport = tempVp
            } else {
                tempVp.left = -0.1f
                // With fewer dates the window ends just past the last index. Example: 4 dates give
                // right = 3.1, covering indexes 0 to 3.
                tempVp.right = (dateList.size - 0.9f) * 1.0f
                maximumViewport = tempVp
                currentViewport = tempVp
            }
        }

    }


    //获取对应指标的折线图数据
    fun loadSugarData(attributeTypeCode: String) {
        // Clears the old series and records the requested code before the request, so a reply to
        // an earlier request is recognised as stale.
        dateList = java.util.ArrayList()
        valueList = java.util.ArrayList()
        chartCode = attributeTypeCode
        val params = HashMap<String, Any>()
        // Posts a JSON body with num 20 and the attribute code.
        params["num"] = 20
        params["attributeCode"] = attributeTypeCode
        val body =
                RequestBody.create(
                        MediaType.parse("application/json"),
                        Gson().toJson(params)
                )
        HealthDataManager.getService()
                .getAttributeValuesForChart(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : DefaultObserver<BasicResponse<*>>() {
                    override fun onSuccess(response: BasicResponse<*>) {
                        // Drops the reply if the user picked another code meanwhile. Example: tap
                        // "fbg", then "pbg-lunch"; the late "fbg" reply no longer matches
                        // chartCode and is ignored.
                        if (response != null && attributeTypeCode == chartCode) {
                            // Round-trips the untyped payload through fastjson; the series is read
                            // from the key equal to the requested code.
                            val jsonObjec: JSONObject? = JSON.parseObject(JSON.toJSONString(response.data))
                            if (jsonObjec != null && jsonObjec.size > 0) {
                                var dbppreBean = JSON.parseObject(jsonObjec.getString(attributeTypeCode), PressureSugarDataBean::class.java)
                                if (dbppreBean != null) {
                                    dateList = dbppreBean.getDateStrList()
                                    valueList = dbppreBean.getValueList()
                                }
                            }
                            // Redraws even when no series was found, so the chart then shows the
                            // cleared empty lists.
                            drawChart(true)
                        }
                    }
                })
    }

}
