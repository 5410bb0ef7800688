/*
 * Shows a hypertension management page built from three network calls: home summary data, today's
 * punch-card status and blood pressure chart series. On each resume, refreshPage reads the manage
 * id from the activity-scoped HighPressureFuncModel. Without an id it shows the empty layout.
 * Otherwise it builds a horizontal row of five time-slot tags, requests the summary and chart
 * data, and, once a goal is present, the punch-card status. Choosing a tag calls loadPressureData,
 * which replaces the shared dateList, dbpValues and sbpValues fields and then calls drawChart to
 * read them. The viewModel field is set in initData and must be set before loadClockStatus or
 * openClockActivity run.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellanor.common.utils.RxLifecycleUtils
import com.alibaba.fastjson.JSON
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.data.bean.PressureSugarDataBean
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.PressureSugarAdapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureFuncModel
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.HighPressureHomeDataBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.PRessureSugerBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.todayCardStatus
import com.vellanor.common.utils.DensityUtils as DensityUtil
import com.google.gson.Gson
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import lecho.lib.hellocharts.gesture.ContainerScrollType
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Fragment holding the blood pressure chart, the weight, heart rate and BMI tiles and the
 * punch-card shortcuts. All of its content is rebuilt in refreshPage, which onResume calls, so
 * every return to the page reloads from the server.
 */
class HighPressureMgntVp1Fragment : BaseFragment2() {
    companion object {
        val instance get() = newInstance
        /**
         * newInstance is created lazily on first access and instance just returns it, so every
         * caller gets the same fragment object once it exists.
         */
        val newInstance by lazy { HighPressureMgntVp1Fragment() }
    }

    /**
     * Activity-scoped model assigned in initData. loadClockStatus and openClockActivity read this
     * field, so neither may run before initData.
     */
    private lateinit var viewModel: HighPressureFuncModel
    /**
     * Weight handed to the clock screen. It starts at 60 and is replaced by the value of the
     * "weight" item in the home data, falling back to 60 when that value is null.
     */
    var weight = 60F
    /**
     * Chart series that run in parallel: dateList gives the x labels, and dbpValues and sbpValues
     * give the y values at the same index. loadPressureData replaces all three before drawChart
     * reads them.
     */
    var dateList = ArrayList<String>()
    var dbpValues = ArrayList<String>()
    var sbpValues = ArrayList<String>()
    /**
     * Tag beans built from presNames and presCodes at matching indexes. The adapter shows this
     * list, and the click handler flips each bean's selection flag.
     */
    var presBeans = ArrayList<PRessureSugerBean>()
    /**
     * Display labels and request codes are paired by index. A code is appended to "dbp-" and
     * "sbp-" to find its two series in the chart response.
     */
    var presNames = ArrayList<String>()
    var presCodes = ArrayList<String>()
    fun attachParent(parent: BaseFragment2) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_vp_1
    }

    override fun initView() {

    }

    fun refreshPage() {
        // Fresh lists on every call keep repeated resumes from appending the five tags again.
        dbpValues = ArrayList<String>()
        sbpValues = ArrayList<String>()
        presNames = ArrayList<String>()
        presCodes = ArrayList<String>()
        presBeans = ArrayList<PRessureSugerBean>()
        //初始化标签
        presNames.add("早晨")
        presNames.add("中午")
        presNames.add("晚上")
        presNames.add("服药前")
        presNames.add("服药后")
        presCodes.add("morning")
        presCodes.add("noon")
        presCodes.add("night")
        presCodes.add("bm")
        presCodes.add("am")
        val viewModel =
            ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)
        // A null manage id or "0" means there is nothing to manage yet. The empty layout is shown,
        // the content scroll view is hidden, and no request is sent.
        if (viewModel.manageId.value == null || "0" == viewModel.manageId.value) {
            requireView().findViewById<LinearLayout>(ViewIds.during_view_1_1).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(ViewIds.after_view_1_1).visibility = View.GONE
            return
        }

        val sugarAdapter0 = PressureSugarAdapter()
        val requireView1 = requireView()
            .findViewById<RecyclerView>(ViewIds.recy_pressure)
        // The tag row scrolls horizontally. The same RecyclerView is looked up twice, once for the
        // layout manager and once for the adapter.
        requireView1.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        val requireView2 = requireView()
            .findViewById<RecyclerView>(ViewIds.recy_pressure)
        requireView2.adapter = sugarAdapter0
        val lastIndex = presNames.size - 1
        // Only index 0 starts selected, which matches the chart requested for presCodes[0] at the
        // end of this method.
        for (i in 0..lastIndex) {
            if (i == 0) {
                val sugerBean = PRessureSugerBean(presNames[i], presCodes[i], true)
                presBeans.add(sugerBean)
            } else {
                val sugerBean = PRessureSugerBean(presNames[i], presCodes[i], false)
                presBeans.add(sugerBean)
            }
        }

        sugarAdapter0.setNewData(presBeans)
        // Tapping a tag makes it the only selected bean, rebinds the whole row and reloads the
        // chart for that tag's code. For example, tapping position 3 requests the series for "bm".
        sugarAdapter0.setOnItemClickListener { _, _, position ->
            //根据选中的时间节点获取数据
            val lastIndex = presBeans.size - 1
            for (i in 0..lastIndex) {
                val sugerBean = presBeans[i]
                if (position == i) {
                    sugerBean.isSeleted = true
                } else {
                    sugerBean.isSeleted = false
                }
            }
            sugarAdapter0.notifyDataSetChanged()
            loadPressureData(presBeans[position].code)
        }
        // The summary and chart requests are sent one after the other without waiting for each
        // other. Their callbacks write to different views, so either may finish first.
        HealthDataManager.getService().getHighPressureData(viewModel.manageId.value)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HighPressureHomeDataBean>>() {
                public override fun onSuccess(response: BasicResponse<HighPressureHomeDataBean>) {
                    val resultData = response.data
                    // Four cases are treated like a missing manage id and show the empty layout: a
                    // null body, a body whose string form is "null", a null goal or an empty goal.
                    if (resultData == null || resultData.toString() == "null" || resultData.goal == null || TextUtils.isEmpty(
                            resultData.goal
                        )
                    ) {
                        requireView().findViewById<LinearLayout>(ViewIds.during_view_1_1).visibility =
                            View.VISIBLE
                        requireView().findViewById<ScrollView>(ViewIds.after_view_1_1).visibility =
                            View.GONE
                        return
                    }

                    //打卡点击事件

                    requireView().findViewById<RelativeLayout>(ViewIds.rl_clock_everyday)
                        .setOnClickListener {
                            // Click handlers are attached only once a goal exists. Each opens the
                            // clock screen with its own type, 0 to 3, and always with disease type
                            // "0".
                            openClockActivity(0, "0")
                        }
                    requireView().findViewById<LinearLayout>(ViewIds.ll_to_medicine_scheme)
                        .setOnClickListener {
                            openClockActivity(1, "0")
                        }
                    requireView().findViewById<LinearLayout>(ViewIds.ll_to_meals_scheme)
                        .setOnClickListener {
                            openClockActivity(2, "0")
                        }
                    requireView().findViewById<LinearLayout>(ViewIds.ll_to_sports_scheme)
                        .setOnClickListener {
                            openClockActivity(3, "0")
                        }

                    requireView().findViewById<ScrollView>(ViewIds.after_view_1_1).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.during_view_1_1).visibility =
                        View.GONE
                    //加载打卡状态
                    loadClockStatus()
                    //心率,BMI,体重加载
                    val valueList = resultData.valueList
                    // Items are matched by code, and any code other than weight, heart or bmi is
                    // ignored. For each of the three, the diff text is shown first. A parsed diff
                    // below zero shows the green down arrow and replaces the text with its
                    // absolute value, so "-1.5" becomes "1.5". A diff above zero shows the orange
                    // up arrow and tints the text. A zero or unparsable diff leaves the arrow as
                    // the layout set it.
                    if (valueList != null && valueList.size > 0) {
                        var code: String
                        for (datum in valueList) {
                            code = datum.code
                            when (code) {
                                "weight" -> {
                                    val diff = requireView()
                                        .findViewById<TextView>(ViewIds.weight_range)
                                    diff?.setText(datum.diff)
                                    // This line sets the weight that openClockActivity later sends
                                    // as an extra. A null value falls back to 60.
                                    weight = if (datum.value != null) datum.value.toFloat() else 60f
                                    requireView()
                                        .findViewById<TextView>(ViewIds.tv_weight_value)
                                        .setText(datum.value)
                                    if ((datum.diff?.toFloatOrNull() ?: 0f) < 0) {
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_weight)
                                            .setImageResource(R.drawable.ic_arrow_downward_green_24dp)
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_weight)
                                            .setVisibility(View.VISIBLE)
                                        requireView()
                                            .findViewById<TextView>(ViewIds.weight_range)
                                            .setText(
                                                (0 - (datum.diff?.toFloatOrNull() ?: 0f)).toString()
                                            )
                                    } else if ((datum.diff?.toFloatOrNull() ?: 0f) > 0) {
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_weight)
                                            .setImageResource(R.drawable.ic_arrow_upward_orange_24dp)
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_weight)
                                            .setVisibility(View.VISIBLE)
                                        requireView()
                                            .findViewById<TextView>(ViewIds.weight_range)
                                            .setTextColor(Color.parseColor("#FF8F82"))
                                    }
                                }
                                "heart" -> {
                                    requireView()
                                        .findViewById<TextView>(ViewIds.tv_heart_rate_value)
                                        .setText(datum.value)
                                    requireView()
                                        .findViewById<TextView>(ViewIds.heart_rate_range)
                                        .setText(datum.diff)
                                    if ((datum.diff?.toFloatOrNull() ?: 0f) < 0) {
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_heart)
                                            .setImageResource(R.drawable.ic_arrow_downward_green_24dp)
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_heart)
                                            .setVisibility(View.VISIBLE)
                                        requireView()
                                            .findViewById<TextView>(ViewIds.heart_rate_range)
                                            .setText((0 - (datum.diff?.toFloatOrNull() ?: 0f)).toString())
                                    } else if ((datum.diff?.toFloatOrNull() ?: 0f) > 0) {
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_heart)
                                            .setImageResource(R.drawable.ic_arrow_upward_orange_24dp)
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_heart)
                                            .setVisibility(View.VISIBLE)
                                        requireView()
                                            .findViewById<TextView>(ViewIds.heart_rate_range)
                                            .setTextColor(Color.parseColor("#FF8F82"))
                                    }
                                }
                                "bmi" -> {
                                    requireView()
                                        .findViewById<TextView>(ViewIds.BMI_range)
                                        .setText(datum.diff)
                                    requireView()
                                        .findViewById<TextView>(ViewIds.tv_BMI_value)
                                        .setText(datum.value)
                                    if ((datum.diff?.toFloatOrNull() ?: 0f) < 0) {
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_bmi)
                                            .setImageResource(R.drawable.ic_arrow_downward_green_24dp)
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_bmi)
                                            .setVisibility(View.VISIBLE)
                                        requireView()
                                            .findViewById<TextView>(ViewIds.BMI_range)
                                            .setText((0 - (datum.diff?.toFloatOrNull() ?: 0f)).toString())
                                    } else if ((datum.diff?.toFloatOrNull() ?: 0f) > 0) {
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_bmi)
                                            .setImageResource(R.drawable.ic_arrow_upward_orange_24dp)
                                        requireView()
                                            .findViewById<ImageView>(ViewIds.arrow_bmi)
                                            .setVisibility(View.VISIBLE)
                                        requireView()
                                            .findViewById<TextView>(ViewIds.BMI_range)
                                            .setTextColor(Color.parseColor("#FF8F82"))
                                    }
                                }
                            }
                        }
                    }
                    // Current value and goal are written after the metric items into the two
                    // summary fields. The goal is known to be non-empty at this point.
                    requireView()
                        .findViewById<TextView>(ViewIds.tv_1_value)
                        .setText(resultData.current)
                    requireView()
                        .findViewById<TextView>(ViewIds.tv_2_value)
                        .setText(resultData.goal)
                }

                // Errors are passed only to the base observer. The views keep whatever they showed
                // before.
                public override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })

        //加载曲线图数据
        loadPressureData(presCodes[0])

    }

    /**
     * Sends {"num":20,"attributeTypeCode":code} as a JSON body. The three series lists are swapped
     * for empty ones before the request, so drawChart uses empty data unless a successful response
     * refills them.
     */
    fun loadPressureData(attributeTypeCode: String) {
        dateList = ArrayList<String>()
        dbpValues = ArrayList<String>()
        sbpValues = ArrayList<String>()

        val hashMap = HashMap<String, Any>()
        hashMap["num"] = 20
        hashMap["attributeTypeCode"] = attributeTypeCode
        val body =
            RequestBody.create(MediaType.parse("application/json"), (Gson().toJson(hashMap)))

        HealthDataManager.getService().getAttributeValuesForChart(body)
            .compose(RxLifecycleUtils.applySchedulers())
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<*>>() {

                public override fun onSuccess(response: BasicResponse<*>?) {
                    if (null != response) {
                        // The response data is serialized back to a JSON string and parsed as a
                        // generic object, because the call is typed with a wildcard. The keys are
                        // built from the code, such as "dbp-noon" and "sbp-noon". Dates are taken
                        // only from the dbp series.
                        val data = JSON.toJSONString(response.data)
                        val jsonObjec = JSON.parseObject(data)
                        if (jsonObjec != null && jsonObjec.size > 0) {
                            //低压画线
                            val dbppreBean: PressureSugarDataBean = JSON.parseObject(
                                jsonObjec.getString("dbp-$attributeTypeCode"),
                                PressureSugarDataBean::class.java
                            )
                            //高压画线
                            val sbppreBean: PressureSugarDataBean = JSON.parseObject(
                                jsonObjec.getString("sbp-$attributeTypeCode"),
                                PressureSugarDataBean::class.java
                            )
                            dateList = dbppreBean.dateStrList
                            dbpValues = dbppreBean.valueList
                            sbpValues = sbppreBean.valueList
                        }
                        // drawChart runs even when the object is null or empty. In that case it
                        // uses the empty lists from the top of this method and draws no points.
                        drawChart(true)
                    }
                }
            })
    }

    /**
     * Shows today's records for medicine, meal and sport. A flag equal to "1" gets the complete
     * icon and the bg_clock_button text color. Any other value, including null, gets the
     * uncomplete icon and six_six.
     */
    fun loadClockStatus() {
        val api = HealthDataManager.getService()
        // Called from the home data callback only after a goal was found, and it reads the
        // viewModel field that initData assigns.
        api.getPunchCardStatus(viewModel.manageId.value)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<todayCardStatus>>() {
                public override fun onSuccess(response: BasicResponse<todayCardStatus>) {
                    requireView().findViewById<ImageView>(ViewIds.iv_medicine_clock_status)
                        .setImageResource(if (response.data.medicineRecord.equals("1")) R.drawable.icon_complete else R.drawable.icon_uncomplete)
                    requireView().findViewById<ImageView>(ViewIds.iv_meal_clock_status)
                        .setImageResource(if (response.data.mealRecord.equals("1")) R.drawable.icon_complete else R.drawable.icon_uncomplete)
                    requireView().findViewById<ImageView>(ViewIds.iv_sport_clock_status)
                        .setImageResource(if (response.data.sportRecord.equals("1")) R.drawable.icon_complete else R.drawable.icon_uncomplete)
                    requireView().findViewById<TextView>(ViewIds.tv_medicine_clock_status).setTextColor(
                        resources.getColor(if (response.data.medicineRecord.equals("1")) R.color.bg_clock_button else R.color.six_six)
                    )
                    requireView().findViewById<TextView>(ViewIds.tv_meal_clock_status).setTextColor(
                        resources.getColor(if (response.data.mealRecord.equals("1")) R.color.bg_clock_button else R.color.six_six)
                    )
                    requireView().findViewById<TextView>(ViewIds.tv_sport_clock_status).setTextColor(
                        resources.getColor(
                            if (response.data.sportRecord.equals("1")) R.color.bg_clock_button else R.color.six_six
                        )
                    )
                }

                public override fun onError(e: Throwable) {
                    super.onError(e)
                }

            })
    }

    override fun onResume() {
        super.onResume()
        // Every resume rebuilds the tags and resets the selection to the first entry, whatever was
        // chosen before.
        refreshPage()
    }

    override fun initData() {
        // Fetches the same activity-scoped model that refreshPage looks up locally. The field is
        // the one that loadClockStatus and openClockActivity read.
        viewModel = ViewModelProviders.of(requireActivity()).get(HighPressureFuncModel::class.java)
    }

    /**
     * Passes the manage id, the tile type, the last loaded weight as a Float extra and the disease
     * type to the clock screen. It starts the activity from the host activity.
     */
    fun openClockActivity(type: Int, diseaseType: String) {
        val intent = Intent(_mActivity, HighPressureClockActivity::class.java)
        intent.putExtra("manageId", viewModel.manageId.value)
        intent.putExtra("type", type)
        intent.putExtra("weight", weight)
        intent.putExtra("DiseaseType", diseaseType)
        _mActivity.startActivity(intent)
    }

    /**
     * Builds two cubic lines that use the index as x. The orange line, with point markers, comes
     * from sbpValues. The blue line, without markers, comes from dbpValues. A null entry is
     * plotted as 0. Touch interaction on the chart is turned off before drawing.
     */
    fun drawChart(isHigh: Boolean) {
        requireView()
            .findViewById<LineChartView>(ViewIds.mChartView).isInteractive = false
        //初始化显示点（行）
        val pointValues1 = ArrayList<PointValue>()
        //初始化标准点（行）
        val pointValues2 = ArrayList<PointValue>()

        //初始化X轴的刻度值
        val values = ArrayList<AxisValue>()
        //初始化Y轴的刻度值
        val yValues = ArrayList<AxisValue>()

        //初始化函数
        val line1: Line
        var line2: Line? = null
        //X轴坐标点数值
        var lastIndex = dateList.size - 1
        // X ticks sit at 0, 1, 2 and so on, each labelled with the date string at that index. An
        // empty dateList gives no ticks.
        for (i in 0..lastIndex) {
            val value =
                AxisValue(i * 1F)
            value.setLabel(dateList[i])
            values.add(value)
        }
        //Y轴坐标点数值
        for (i in 1..18) {
            // Eighteen fixed y ticks from 20 to 360 in steps of 20, independent of the data.
            val yvalue =
                AxisValue(i * 20F)
            yvalue.setLabel("" + i * 20)
            yValues.add(yvalue)
        }
        //显示点与标准点赋值
        lastIndex = sbpValues.size - 1
        // This loop reads dbpValues at every index of sbpValues, so dbpValues must be at least as
        // long as sbpValues. An empty sbpValues gives two empty lines.
        for (i in 0..lastIndex) {
            pointValues1.add(
                PointValue(
                    i * 1f,
                    if (sbpValues[i] != null) sbpValues[i].toFloat() else 0f
                )
            )
            pointValues2.add(
                PointValue(
                    i * 1f,
                    if (dbpValues[i] != null) dbpValues[i].toFloat() else 0f
                )
            )
        }
        //赋值函数
        line1 = Line(pointValues1)
        line1.setColor(resources.getColor(R.color.orange))
        line1.setCubic(true)
        line1.setPointRadius(DensityUtil.dp2px(_mActivity, 0.4f))
        line1.setStrokeWidth(DensityUtil.dp2px(_mActivity, 0.5f))
        line2 = Line(pointValues2)
        line2.setColor(resources.getColor(R.color.indicator_blue))
        line2.setCubic(true)
        line2.setPointRadius(DensityUtil.dp2px(_mActivity, 0.4f))
        line2.setStrokeWidth(DensityUtil.dp2px(_mActivity, 0.5f))
        // Only the orange line shows point markers. The blue line is drawn as a bare curve.
        line2.setHasPoints(false)
        //拼装函数
        val lines = ArrayList<Line>()
        lines.add(line1)
        lines.add(line2)
        //拼装函数线
        val data = LineChartData(lines)
        //拼装横坐标
        val axisX = Axis()
        //拼装纵坐标
        val axisY = Axis().setHasLines(true)
        axisX.setValues(values)
        axisX.setTextColor(-0x777778)
        axisX.setTextSize(10)
        axisY.setValues(yValues)
        axisY.setTextColor(resources.getColor(R.color.six_six))
        axisY.setTextSize(10)
        data.setAxisXBottom(axisX)
        data.setAxisYLeft(axisY)
        data.setValueLabelsTextColor(resources.getColor(R.color.nine_nine))
        requireView()
            .findViewById<LineChartView>(ViewIds.mChartView).lineChartData = data
        //设置可视区域
        val v = Viewport(
            requireView()
                .findViewById<LineChartView>(ViewIds.mChartView).maximumViewport
        )
        // The y range is fixed at 0 to 320. The x range runs from -0.1 to size minus 0.9. With 20
        // dates that is -0.1 to 19.1, a margin of 0.1 around points 0 to 19. With no dates the
        // right edge becomes -0.9.
        v.bottom = 0f
        v.top = 320f
        v.left = -0.1f
        v.right = (dateList.size - 0.9f) * 1.0f
        requireView()
            .findViewById<LineChartView>(ViewIds.mChartView).maximumViewport = v
        //设置手势
        requireView()
            .findViewById<LineChartView>(ViewIds.mChartView)
            .setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL)
        // The same viewport becomes both the maximum and the current one, so the whole series is
        // visible at once. Horizontal container scrolling is left on.
        requireView()
            .findViewById<LineChartView>(ViewIds.mChartView).currentViewport = v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
