/*
 * Shows one weekly health report: it reads the report id, manage id, interview type, disease type
 * and update time from the launching intent, fetches the report's detail items into a vertical
 * list, and for some interview types fetches period measurements to draw as line charts. Control
 * runs from initView to setupRecyclerView to loadWeekDetails. That method's success callback calls
 * updateChartVisibility, which may call loadChartData, whose callback picks either the blood
 * pressure and heart rate charts or the two blood sugar charts by disease type. The fields filled
 * in initView are shared state that every later step reads, so initView must run before any of
 * them.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellanor.common.utils.RxLifecycleUtils
import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter.WeekStaticsDocSummary2Adapter
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.weekReportDetailBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.weekReportDetailChartBean
import com.galmelix.dhealth.network.api.HealthDataManager
import com.vellanor.common.utils.DensityUtils
import com.google.gson.Gson
import com.vellanor.common.base.BaseActivity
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
 * 周报
 */
class HighPressureWeekStaticsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_high_pressure_week_statics
    }

    /**
     * Sent with manageId to fetch the detail items; stays -1 when the intent carries no "id"
     * extra.
     */
    private var reportId = -1
    private var manageId = "-1"
    /**
     * Only initView assigns it, from the "DiseaseType" extra; the adapter choice, the list feeding
     * and the chart choice all branch on it.
     */
    var diseaseType: String = ""
        private set  // "0"：高血压 "1"：糖尿病

    /**
     * Drives updateChartVisibility ("0" shows only the device tips, "1" and "2" load charts), and
     * when "0" also drops "supervision" items from the list.
     */
    var interviewType: String = ""
        private set
    private var updateTime: String = ""
    /**
     * Two instances of the same adapter class. setupRecyclerView attaches one, and loadWeekDetails
     * must feed that same one, so both pick by diseaseType.
     */
    val defaultAdapter: WeekStaticsDocSummary2Adapter = WeekStaticsDocSummary2Adapter()
    val secondAdapter: WeekStaticsDocSummary2Adapter = WeekStaticsDocSummary2Adapter()

    override fun initView() {
        findViewById<Toolbar>(R.id.toolbar_week_statics).setNavigationOnClickListener {
            finish()
        }
        // Every extra except "id" is forced non-null with !!, so launching this screen without
        // manageId, interviewType, updateTime or DiseaseType throws here.
        reportId = this.intent.getIntExtra("id", -1)
        manageId = this.intent.getStringExtra("manageId")!!
        interviewType = this.intent.getStringExtra("interviewType")!!
        updateTime = this.intent.getStringExtra("updateTime")!!
        diseaseType = this.intent.getStringExtra("DiseaseType")!!
        findViewById<TextView>(R.id.tv_week_detail_date).text = updateTime
        // Must come after the extras are read, since it picks the adapter from diseaseType and
        // then starts the request that uses reportId and manageId.
        setupRecyclerView()
    }

    fun updateChartVisibility() {
        // Any value other than "0", "1" or "2" changes no visibility and loads no chart. The "1"
        // and "2" branches leave ll_charts alone; the chart methods make their containers visible
        // only once data arrives.
        when (interviewType) {
            "0" -> {
                findViewById<LinearLayout>(R.id.ll_charts).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_device_tips).visibility = View.VISIBLE
            }
            "1" -> {
                findViewById<LinearLayout>(R.id.ll_device_tips).visibility = View.GONE
                loadChartData(diseaseType)
            }
            "2" -> {
                findViewById<LinearLayout>(R.id.ll_device_tips).visibility = View.GONE
                loadChartData(diseaseType)
            }
        }
    }

    fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rcylr_doc_summary).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Must agree with the branch in loadWeekDetails: "1" attaches secondAdapter, and every
        // other value attaches defaultAdapter.
        findViewById<RecyclerView>(R.id.rcylr_doc_summary).adapter =
            when (diseaseType) {
                "1" -> secondAdapter
                else -> defaultAdapter
            }
        // Called last, so the adapter that the response will be fed into is already attached.
        loadWeekDetails()
    }

    fun loadWeekDetails() {
        val paramMap = HashMap<String, Any>()
        paramMap["reportId"] = reportId
        paramMap["manageId"] = manageId
        // Builds a JSON body from the map, for example {"reportId":12,"manageId":"34"}, with
        // reportId written as a number and manageId as a string.
        val requestBody = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramMap))
        HealthDataManager.getService().batchQueryWeekReportDetails(requestBody)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<ArrayList<weekReportDetailBean>>>() {
                // A null response or null data leaves the list empty and sends no chart request,
                // because updateChartVisibility is only reached inside the null check.
                override fun onSuccess(response: BasicResponse<ArrayList<weekReportDetailBean>>?) {
                    val dataList = ArrayList<weekReportDetailBean>()
                    if (response?.data != null) {
                        // Called before the items are sorted, so the chart request is already
                        // under way while the list is being filled.
                        updateChartVisibility()
                        response.data.forEach {
                            // Items are routed as follows: "device" goes to the tips text, and a
                            // later one overwrites an earlier one. "data" is always dropped,
                            // "supervision" is dropped only when interviewType is "0", and
                            // everything else is kept in response order.
                            if (it.code == "device") {
                                findViewById<TextView>(R.id.tv_blood_pressure_tips).text = it.content
                            } else {
                                if (interviewType == "0" && it.code == "supervision") {
                                } else {
                                    if (it.code != "data")
                                        dataList.add(it)
                                }
                            }
                        }
                        // Matches the adapter attached in setupRecyclerView for "0" and "1".
                        if (diseaseType == "0") {
                            defaultAdapter.setNewData(dataList)
                        } else if (diseaseType == "1") {
                            secondAdapter.setNewData(dataList)
                        }
                    }
                }
            })
    }

    /**
     * The parameter shadows the field of the same name; the only caller, updateChartVisibility,
     * passes the field, so the two hold the same value here.
     */
    fun loadChartData(diseaseType: String) {
        val paramMap = HashMap<String, Any>()
        // Only manageId is sent, so the chart data is keyed by the managed record and not by
        // reportId.
        paramMap["manageId"] = manageId
        val requestBody = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(paramMap))
        HealthDataManager.getService().getPeriodAttributeValues(requestBody)
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<weekReportDetailChartBean>>() {
                override fun onSuccess(response: BasicResponse<weekReportDetailChartBean>?) {
                    // Returns without touching any view when the response or its data is null, so
                    // the chart containers keep their layout state.
                    val chartData = response?.data ?: return
                    if (diseaseType == "0") {
                        // Each chart is drawn only when its own date list is non-empty. The value
                        // lists are passed on unchecked and are paired with the dates by index.
                        chartData.dateList?.takeIf { it.size > 0 }?.let {
                            showBloodPressureChart(it, chartData.dbpList, chartData.sbpList)
                        }
                        chartData.heartDateSet?.takeIf { it.size > 0 }?.let {
                            showHeartRateChart(it, chartData.heartList)
                        }
                    } else if (diseaseType == "1") {
                        // No empty check here, because showSugarCharts tests each date list itself
                        // through hasData.
                        showSugarCharts(chartData.fbgDateList, chartData.pbgDateList, chartData.fbgList, chartData.pbgList)
                    }
                }
            })
    }

    /**
     * Draws systolic (orange) and diastolic (blue) lines on one chart whose x positions are list
     * indices labelled with dateList. Each value string goes through toFloat, so a non-numeric
     * entry throws NumberFormatException.
     */
    fun showBloodPressureChart(dateList: List<String>, dbpList: List<String>, sbpList: List<String>) {
        findViewById<LinearLayout>(R.id.ll_charts).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_chart_blood_pressure).visibility = View.VISIBLE
        findViewById<LineChartView>(R.id.mChartView_week_blood_pressure).setInteractive(false)
        val xListPoint: MutableList<PointValue> = ArrayList()     // 收缩压折线点集合
        val xStdPoint: MutableList<PointValue> = ArrayList()      // 舒张压折线点集合
        val axisXValues: MutableList<AxisValue> = ArrayList()     // X轴值
        val axisYValues: MutableList<AxisValue> = ArrayList()     // Y轴值
        // 设置X轴值
        for (i in 0..dateList.size - 1) {
            // Label i sits at x = i, the same x used for the i-th systolic and diastolic points,
            // so dates and readings line up by index.
            val axisValue = AxisValue(1f * i)
            axisValue.setLabel(dateList[i])
            axisXValues.add(axisValue)
        }
        // 设置Y轴值
        for (i in 1..18) {
            // Labels run 20, 40, … 360 (18 ticks). Because the viewport below tops out at 320, the
            // ticks above that lie outside the visible area.
            val axisValue = AxisValue(i * 20f)
            axisValue.setLabel((i * 20).toString())
            axisYValues.add(axisValue)
        }
        // 获取收缩压点坐标集合
        for (i in 0..sbpList.size - 1) {
            // Each value list has its own loop bounded by its own size, so sbpList and dbpList may
            // differ in length from each other and from dateList without an index error here.
            xListPoint.add(PointValue(1f * i, sbpList[i]!!.toFloat()))
        }
        // 获取舒张压点坐标集合
        for (i in 0..dbpList.size - 1) {
            xStdPoint.add(PointValue(1f * i, dbpList[i]!!.toFloat()))
        }
        // 设置收缩压点样式
        val listLine = Line(xListPoint).apply {
            setColor(resources.getColor(R.color.orange))
            setCubic(true)
            setPointRadius(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.4f))
            setStrokeWidth(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.5f))
        }
        // 设置舒张压点样式
        val stdLine = Line(xStdPoint).apply {
            setColor(resources.getColor(R.color.indicator_blue))
            setCubic(true)
            setPointRadius(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.4f))
            setStrokeWidth(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.5f))
            setFilled(false)
        }
        // 设置点集合数据
        val lines: MutableList<Line> = ArrayList()
        lines.add(listLine)
        lines.add(stdLine)
        val data = LineChartData(lines)
        // 配置X轴数据
        val axisX = Axis()

        //配置Y轴数据
        val axisY = Axis().setHasSeparationLine(true)
        axisX.setValues(axisXValues)
        axisX.setTextColor(-0x777778)
        axisX.setTextSize(10) //设置字体大小
        axisY.setValues(axisYValues)  //填充Y轴的数据
        axisY.setTextColor(resources.getColor(R.color.six_six))
        axisY.setTextSize(10)
        data.axisXBottom = axisX  //x 轴在底部
        data.axisYRight = axisY  //y轴设置在右边
        findViewById<LineChartView>(R.id.mChartView_week_blood_pressure).lineChartData = data
        // 设置显示范围
        val v: Viewport = Viewport(findViewById<LineChartView>(R.id.mChartView_week_blood_pressure).maximumViewport)
        // A fixed y range of 20–320 that does not depend on the data; readings outside it fall
        // outside the visible area.
        v.top = 320F    // 显示Y别最高数数据
        v.bottom = 20F   // 显示Y别最底部值
        v.left = (-0.1f)
        // right = size − 0.9 leaves a 0.1 margin past the last point, mirroring left = −0.1. With
        // 7 dates the window is −0.1..6.1, which shows all seven points.
        v.right = ((dateList.size - 0.9f) * 1)    // 显示X轴值个数
        findViewById<LineChartView>(R.id.mChartView_week_blood_pressure).maximumViewport = v
        // maximumViewport and currentViewport get the same rectangle, so the whole week fits
        // without panning. Container scrolling is off here but on for the heart rate chart.
        findViewById<LineChartView>(R.id.mChartView_week_blood_pressure).setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL)
        findViewById<LineChartView>(R.id.mChartView_week_blood_pressure).currentViewport = v
    }

    /**
     * 心率折线图
     */
    fun showHeartRateChart(dateList: List<String>, heartList: List<String>) {
        // Built the same way as the blood pressure chart, but with a single blue line for heart
        // rate and its own y scale.
        findViewById<LinearLayout>(R.id.ll_charts).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_chart_heart_rate).visibility = View.VISIBLE
        findViewById<LineChartView>(R.id.mChartView_week_heart_rate).setInteractive(false)
        val xListPoint: MutableList<PointValue> = ArrayList()     // 心率折线点集合
        val axisXValues: MutableList<AxisValue> = ArrayList()     // X轴值
        val axisYValues: MutableList<AxisValue> = ArrayList()     // Y轴值
        // 设置X轴值
        for (i in 0..dateList.size - 1) {
            val axisValue = AxisValue(1f * i)
            axisValue.setLabel(dateList[i])
            axisXValues.add(axisValue)
        }
        // 设置Y轴值
        for (i in 1..6) {
            // Six labels (30, 60, 90, 120, 150, 180), matching the 30–180 window set on the
            // viewport below.
            val axisValue = AxisValue(i * 30f)
            axisValue.setLabel((i * 30).toString())
            axisYValues.add(axisValue)
        }
        // 获取心率点坐标集合
        for (i in 0..heartList.size - 1) {
            // Points are indexed like the x labels, but the x range is sized from dateList
            // (heartDateSet), so readings beyond its length fall past the right edge.
            xListPoint.add(PointValue(1f * i, heartList[i]!!.toFloat()))
        }
        // 设置心率点样式
        val listLine = Line(xListPoint).apply {
            setColor(resources.getColor(R.color.indicator_blue))
            setCubic(true)
            setPointRadius(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.4f))
            setStrokeWidth(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.5f))
            setFilled(false)
        }
        // 设置点集合数据
        val lines: MutableList<Line> = ArrayList()
        lines.add(listLine)
        val data = LineChartData(lines)
        // 配置X轴数据
        val axisX = Axis()

        //配置Y轴数据
        val axisY = Axis().setHasSeparationLine(true)
        axisX.setValues(axisXValues)
        axisX.setTextColor(-0x777778)
        axisX.setTextSize(10) //设置字体大小
        axisY.setValues(axisYValues)  //填充Y轴的数据
        axisY.setTextColor(resources.getColor(R.color.six_six))
        axisY.setTextSize(10)
        data.axisXBottom = axisX  //x 轴在底部
        data.axisYRight = axisY  //y轴设置在右边
        findViewById<LineChartView>(R.id.mChartView_week_heart_rate).lineChartData = data
        // 设置显示范围
        val v: Viewport = Viewport(findViewById<LineChartView>(R.id.mChartView_week_heart_rate).maximumViewport)
        v.top = 180F    // 显示Y别最高数数据
        v.bottom = 30F   // 显示Y别最底部值
        v.left = (-0.1f)
        // Same formula as the blood pressure chart; for example, 5 dates give −0.1..4.1.
        v.right = ((dateList.size - 0.9f) * 1)    // 显示X轴值个数
        findViewById<LineChartView>(R.id.mChartView_week_heart_rate).maximumViewport = v
        findViewById<LineChartView>(R.id.mChartView_week_heart_rate).setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL)
        findViewById<LineChartView>(R.id.mChartView_week_heart_rate).currentViewport = v
    }

    /**
     * Returns false for null or empty lists, true otherwise; showSugarCharts uses it to decide
     * whether each blood sugar chart appears at all.
     */
    fun hasData(valueList: List<String>?): Boolean {
        if (valueList == null || valueList!!.size <= 0) {
            return false
        }
        return true
    }

    /**
     * 展示血糖数据图表
     */
    fun showSugarCharts(fbgDateList: List<String>?, pbgDateList: List<String>?, fbgList: List<String>?, pbgList: List<String>?) {
        // The before-meal and after-meal charts are handled independently, so either, both or
        // neither may appear, and ll_charts_sugar is shown by whichever has data. Unlike the blood
        // pressure charts, these are interactive with scrolling enabled, so dates beyond the first
        // seven can be panned to.
        if (hasData(fbgDateList)) { // 餐前
            findViewById<LinearLayout>(R.id.ll_charts_sugar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_before_meal).visibility = View.VISIBLE
            findViewById<LineChartView>(R.id.mChartView_week_sugar_before).setInteractive(true)
            findViewById<LineChartView>(R.id.mChartView_week_sugar_before).setScrollEnabled(true)
            findViewById<LineChartView>(R.id.mChartView_week_sugar_before).setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL)
            //装载点集合
            val pointSugarBeforeValues = ArrayList<PointValue>()
            //X坐标
            val axisXValues = ArrayList<AxisValue>()
            //Y坐标
            val axisYValues = ArrayList<AxisValue>()
            // 设置X轴值和X坐标
            if (fbgDateList != null) {
                for (i in 0..fbgDateList.size - 1) {
                    axisXValues.add(AxisValue(i * 1f).apply {
                        setLabel(fbgDateList[i])
                    })
                }
            }
            // 21 labels, 0 through 20 in steps of 1, matching the 0–20 window below.
            for (i in 0..20) {
                val axisValue = AxisValue(i * 1f)
                axisValue.setLabel((i).toString())
                axisYValues.add(axisValue)
            }
            // 获取点集合
            if (fbgList != null) {
                for (i in 0..fbgList.size - 1) {
                    // A null entry becomes 0f rather than being skipped, which keeps x positions
                    // aligned with the dates; a non-numeric string still throws in toFloat.
                    pointSugarBeforeValues.add(PointValue(1f * i, fbgList[i]?.toFloat() ?: 0f))
                }
            }
            val lingBefore = Line(pointSugarBeforeValues).apply {
                setColor(resources.getColor(R.color.indicator_blue))
                setCubic(true)
                setPointRadius(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.4f))
                setStrokeWidth(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.5f))
                setFilled(false)
            }
            // 设置点集合数据
            val lines: MutableList<Line> = ArrayList()
            lines.add(lingBefore)
            val data = LineChartData(lines)
            // 配置X轴数据
            val axisX = Axis()

            //配置Y轴数据
            val axisY = Axis().setHasSeparationLine(true)
            axisX.setValues(axisXValues)
            axisX.setTextColor(-0x777778)
            axisX.setTextSize(10) //设置字体大小
            axisY.setValues(axisYValues)  //填充Y轴的数据
            axisY.setTextColor(resources.getColor(R.color.six_six))
            axisY.setTextSize(10)
            data.axisXBottom = axisX  //x 轴在底部
            data.axisYRight = axisY  //y轴设置在右边
            // 配置Y坐标各个点，数据和范围
            findViewById<LineChartView>(R.id.mChartView_week_sugar_before).lineChartData = data
            // 设置显示范围
            val v: Viewport = Viewport(findViewById<LineChartView>(R.id.mChartView_week_sugar_before).maximumViewport)
            v.top = 20F    // 显示Y别最高数数据
            v.bottom = 0F   // 显示Y别最底部值
            // Evaluates as (size ?: 0) > 6, because the elvis operator binds tighter than the
            // comparison.
            if (fbgDateList?.size ?: 0 > 6) {
                // maximumViewport is assigned while v still carries the horizontal bounds taken
                // from the chart's own maximum viewport, with only top and bottom replaced. Left
                // and right are narrowed only afterwards, for the current viewport.
                findViewById<LineChartView>(R.id.mChartView_week_sugar_before).maximumViewport = v
                v.left = (-0.1f)
                // −0.1..6.3 shows indices 0 to 6, that is, seven dates. With 10 dates, for
                // example, the first seven are visible and the other three are reached by
                // scrolling.
                v.right = (6.3f)    // 显示X轴值个数
                findViewById<LineChartView>(R.id.mChartView_week_sugar_before).currentViewport = v
            } else {
                v.left = (-0.1f)
                // With six or fewer dates all of them fit: 4 dates give −0.1..3.1. Both viewports
                // get the same rectangle, so there is nothing to scroll.
                v.right = (((fbgDateList?.size ?: 0) - 0.9f) * 1)    // 显示X轴值个数
                findViewById<LineChartView>(R.id.mChartView_week_sugar_before).maximumViewport = v
                findViewById<LineChartView>(R.id.mChartView_week_sugar_before).currentViewport = v
            }
        }
        // Same steps as the before-meal chart, applied to the after-meal views and the pbg lists.
        if (hasData(pbgDateList)) { // 餐后折线图
            findViewById<LinearLayout>(R.id.ll_charts_sugar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_after_meal).visibility = View.VISIBLE
            findViewById<LineChartView>(R.id.mChartView_week_sugar_after).setInteractive(true)
            findViewById<LineChartView>(R.id.mChartView_week_sugar_after).setScrollEnabled(true)
            findViewById<LineChartView>(R.id.mChartView_week_sugar_after).setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL)
            val sugarListPointAfter: MutableList<PointValue> = ArrayList()     // 血糖折线点集合
            val axisXValues: MutableList<AxisValue> = ArrayList()     // X轴值
            val axisYValues: MutableList<AxisValue> = ArrayList()     // Y轴值
            // 设置X轴值
            if (pbgDateList != null) {
                for (i in 0..pbgDateList.size - 1) {
                    axisXValues.add(AxisValue(i * 1f).apply {
                        setLabel(pbgDateList[i])
                    })
                }
            }
            for (i in 0..20) {
                val axisValue = AxisValue(i * 1f)
                axisValue.setLabel((i).toString())
                axisYValues.add(axisValue)
            }
            // 获取血糖点坐标集合
            if (pbgList != null) {
                for (i in 0..pbgList.size - 1) {
                    // Values and labels come from two separate lists, pbgList and pbgDateList,
                    // which are paired only by index.
                    sugarListPointAfter.add(PointValue(1f * i, pbgList[i]?.toFloat() ?: 0f))
                }
            }
            // 设置血糖点样式
            val listLine = Line(sugarListPointAfter).apply {
                setColor(resources.getColor(R.color.indicator_blue))
                setCubic(true)
                setPointRadius(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.4f))
                setStrokeWidth(DensityUtils.dip2px(this@HighPressureWeekStaticsActivity, 0.5f))
                setFilled(false)
            }
            // 设置点集合数据
            val lines: MutableList<Line> = ArrayList()
            lines.add(listLine)
            val data = LineChartData(lines)
            // 配置X轴数据
            val axisX = Axis()

            //配置Y轴数据
            val axisY = Axis().setHasSeparationLine(true)
            axisX.setValues(axisXValues)
            axisX.setTextColor(-0x777778)
            axisX.setTextSize(10) //设置字体大小
            axisY.setValues(axisYValues)  //填充Y轴的数据
            axisY.setTextColor(resources.getColor(R.color.six_six))
            axisY.setTextSize(10)
            data.axisXBottom = axisX  //x 轴在底部
            data.axisYRight = axisY  //y轴设置在右边
            // 配置Y坐标各个点，数据和范围
            findViewById<LineChartView>(R.id.mChartView_week_sugar_after).lineChartData = data
            // 设置显示范围
            val v: Viewport = Viewport(findViewById<LineChartView>(R.id.mChartView_week_sugar_after).maximumViewport)
            v.top = 20F    // 显示Y别最高数数据
            v.bottom = 0F   // 显示Y别最底部值
            // Same split as the before-meal chart: more than six dates gives a scrollable
            // seven-date window, otherwise every date fits at once.
            if (pbgDateList?.size ?: 0 > 6) {
                findViewById<LineChartView>(R.id.mChartView_week_sugar_after).maximumViewport = v
                v.left = (-0.1f)
                v.right = (6.3f)    // 显示X轴值个数
                findViewById<LineChartView>(R.id.mChartView_week_sugar_after).currentViewport = v
            } else {
                v.left = (-0.1f)
                v.right = (((pbgDateList?.size ?: 0) - 0.9f) * 1)    // 显示X轴值个数
                findViewById<LineChartView>(R.id.mChartView_week_sugar_after).maximumViewport = v
                findViewById<LineChartView>(R.id.mChartView_week_sugar_after).currentViewport = v
            }
        }
    }

}
