/*
 * Renders a RecyclerView list of health measurement cards, one per DataListEntityItem, and picks
 * each card's layout from the item's code string. getItemViewType maps a code to a view-type id,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches to a bind
 * method by holder class. Each bind method reads the item's attributeList and shows either the
 * value, unit and time or a placeholder with a prompt. Where a reference scope exists, the bind
 * method labels the ranges and moves a cursor label along a bar split into thirds (initCursor) or
 * halves (initOtherCursor). Taps on a card and on its device icon are debounced by singleClick and
 * passed to DataMonitorCallback together with the item's code.
 */
package com.galmelix.dhealth.v4.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.vellanor.common.utils.SpUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.utils.CommonUtils
import com.galmelix.dhealth.utils.TextUtil
import com.galmelix.dhealth.v4.entity.DataListEntityItem
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * context is used only for the window service and dp conversion when sizing the cursor bar,
 * inflater builds every holder's view, and callback receives all click events produced while
 * binding.
 */
class DataAdapter(private val context: Context,private val inflater: LayoutInflater,private val callback: DataMonitorCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder; they only need to be
     * distinct, and any id not matched in onCreateViewHolder, including TYPE_OTHER, gets the
     * NoHolder layout.
     */
    private val TYPE_STEP = 1      //计步
    private val TYPE_EDITABLE_SECTIONS_TWO = 3 //3in1
    private val TYPE_EDITABLE_SECTIONS_THREE = 4 // 体脂  血糖
    private val TYPE_EDITABLE_SECTIONS_ONE = 8   //腰围  臀围
    private val TYPE_BLOODPRESSURE = 2      //血压
    private val TYPE_OTHER = 5    //无



    /**
     * Backing list read by position in every bind; the adapter itself never calls a notify method,
     * so whoever changes this list must notify it, and each item's attributeList must have the
     * shape its code's bind method indexes.
     */
    val data: MutableList<DataListEntityItem> = mutableListOf()

    /**
     * Unit labels picked by fixed index in bindSectionThreeViewHolder: index 0 for blood glucose,
     * 2 for weight, and 3 for the heart-rate and hip branches.
     */
    private val unitThree =
        arrayOf("mmol/L", "mmHg", "kg", "次/分")
    /**
     * Index 0 labels uric acid; index 1 labels every other attribute code in the two-section bind.
     */
    private val unitTwo = arrayOf("μmol/L", "mmol/L")
    /**
     * Single unit used by bindOneViewHolder for both waist and hip cards.
     */
    private val unitOne = arrayOf("cm")

    /**
     * Code strings compared with DataListEntityItem.code, and with the attribute's code in the
     * two-section bind; the bg-*, fbg, pbg and steps codes have no branch in getItemViewType, so
     * items with those codes fall to TYPE_OTHER.
     */
    companion object{
        // 尿酸 胆固醇
        const val DATA_TYPE_3IN1_URINE = "uricAcid"
        const val DATA_TYPE_3IN1_CHOLESTEROL = "cholesterol"
        // 血糖
        const val DATA_TYPE_BG_RANDOM = "bg-random"
        const val DATA_TYPE_BG_NIGHT = "bg-night"
        const val DATA_TYPE_BG_BFFORE_SLEEP = "bg-beforesleep"
        const val DATA_TYPE_PBG_LUNCH = "pbg-lunch"
        const val DATA_TYPE_PBG_DINNER  = "pbg-dinner"
        const val DATA_TYPE_PBG_BREAKFAST = "pbg-breakfast"
        const val DATA_TYPE_FBG_LUNCH = "fbg-lunch"
        const val DATA_TYPE_FBG_DINNER  = "fbg-dinner"
        const val DATA_TYPE_FBG_BREAKFAST = "fbg-breakfast"
        const val DATA_TYPE_FBG = "fbg"
        const val  DATA_TYPE_BG = "bg"
        // 血压
        const val  DATA_TYPE_BLOOD_PRESSURE = "bp"
        //体重
        const val  DATA_TYPE_WEIGHT = "weight"
        // 计步
        const val  DATA_TYPE_STEP = "steps"
        // 腰围
        const val  DATA_TYPE_WAIST = "waist"
        //臀围
        const val  DATA_TYPE_HIP = "hip"
        //心率
        const val  DATA_TYPE_HEART_RATE = "heart"
    }

    /**
     * Inflates with attachToRoot false so that RecyclerView does the attaching; TYPE_STEP,
     * TYPE_OTHER and any unknown id end in the else branch and get NoHolder, which
     * onBindViewHolder never fills.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EDITABLE_SECTIONS_TWO -> DataSectionTwoViewHolder(
                inflater.inflate(
                    R.layout.data_item_section_two,
                    parent,
                    false
                )
            )
            TYPE_EDITABLE_SECTIONS_THREE -> DataSectionThreeHolder(inflater.inflate(R.layout.data_item_section_three, parent, false))
            TYPE_EDITABLE_SECTIONS_ONE -> DataSectionOneViewHolder(inflater.inflate(R.layout.data_item_section_one, parent, false))
            TYPE_BLOODPRESSURE -> BloodPressureViewHolder(inflater.inflate(R.layout.data_item_bloodpressure, parent, false))
            else -> NoHolder(
                inflater.inflate(
                    R.layout.data_item_no,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Same as data.size; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return if (data.size > 0) {
            data.size
        } else 0
    }

    /**
     * Called before binding to choose a holder; matching is exact and case-sensitive, so "bp"
     * gives TYPE_BLOODPRESSURE, "waist" and "hip" give TYPE_EDITABLE_SECTIONS_ONE, and a null code
     * or "bg-random" gives TYPE_OTHER.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position].code){
            DATA_TYPE_BLOOD_PRESSURE-> TYPE_BLOODPRESSURE
            DATA_TYPE_3IN1_URINE -> TYPE_EDITABLE_SECTIONS_TWO
            DATA_TYPE_3IN1_CHOLESTEROL -> TYPE_EDITABLE_SECTIONS_TWO
            DATA_TYPE_WEIGHT -> TYPE_EDITABLE_SECTIONS_THREE
            DATA_TYPE_BG -> TYPE_EDITABLE_SECTIONS_THREE
            DATA_TYPE_HIP -> TYPE_EDITABLE_SECTIONS_ONE
            DATA_TYPE_HEART_RATE -> TYPE_EDITABLE_SECTIONS_THREE
            DATA_TYPE_WAIST -> TYPE_EDITABLE_SECTIONS_ONE
           else -> TYPE_OTHER
        }
    }

    /**
     * Dispatches on the holder's class rather than on the view type; a NoHolder matches no branch
     * and keeps its inflated content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BloodPressureViewHolder) {
            bindBloodViewHolder(holder, position)
        } else if (holder is DataSectionOneViewHolder) {
            bindOneViewHolder(holder, position)
        } else if (holder is DataSectionTwoViewHolder) {
            bindSectionTwoViewHolder(holder, position)
        } else if (holder is DataSectionThreeHolder) {
            bindSectionThreeViewHolder(holder, position)
        }
    }

    /**
     * 防止重复点击：距上次点击超过 time 毫秒才响应，Checkable 控件不受限制
     */
    private inline fun View.singleClick(time: Long = 800L, crossinline block: () -> Unit) {
        // setOnClickListener replaces any earlier listener, so rebinding a recycled holder swaps
        // the handler instead of stacking a second one.
        setOnClickListener {
            val curTime = System.currentTimeMillis()
            // The last-click time is kept per view through the getLastClickTime/setLastClickTime
            // extensions and is updated only when a click is accepted. With the 800 ms default,
            // after a click accepted at 1000, a click at 1500 is dropped and one at 1900 runs.
            // Checkable views always pass.
            if (curTime - getLastClickTime() > time || this is Checkable) {
                setLastClickTime(curTime)
                block()
            }
        }
    }

    /**
     * 体重 体脂秤
     */
    private fun bindSectionThreeViewHolder(holder: DataSectionThreeHolder, position: Int) {
        // Fills the card according to the item's code; a code with no branch sets no text and only
        // gets the icon and the click handlers at the end.
        val itemData = data[position]
        // 血糖，体重,心率 特殊处理
        itemData.code?.let {
                when(it){
                    // A weight item may carry two attributes. With more than one, index 0 is read
                    // as BMI and index 1 as the weight itself. With one, index 0 is the weight and
                    // no BMI text is written.
                    DATA_TYPE_WEIGHT -> {
                        if (itemData.attributeList.isNotEmpty()){
                            if (itemData.attributeList.size > 1) {
                                val bmiData = itemData.attributeList[0]
                                itemData.attributeList[1].let {
                                    holder.nameTv.text = it.name
                                    holder.timeTv.text = it.inputTime
                                    // An empty weight shows "- -", hides the unit, the range group
                                    // and the BMI line, and puts the attribute name into the
                                    // record-it prompt.
                                    if (TextUtil.isNullOrEmpty(it.value)) {
                                        holder.dataTv.text = "- -"
                                        holder.unitTv.visibility = View.GONE
                                        holder.group.visibility = View.GONE
                                        holder.tipTv.text = "您还未记录过" + it.name + "哦，快去记录吧～"
                                        holder.tipTv.visibility = View.VISIBLE
                                        holder.bmiTv.visibility = View.GONE
                                    } else {
                                        // Rounds to one decimal, half-up, for both the big value
                                        // and the cursor label, e.g. "65.25" gives "65.3" and "70"
                                        // gives "70.0"; a non-numeric value throws
                                        // NumberFormatException here.
                                        val value = bigDecimalFormat(it.value.toDouble())
                                        holder.dataTv.text = value.toString()
                                        holder.cursorTv.text = value.toString()
                                        holder.tipTv.visibility = View.GONE
                                        holder.bmiTv.visibility = View.VISIBLE
                                        holder.group.visibility = View.VISIBLE
                                        if (it.scope.isNotEmpty()) {
                                            // scope has the form
                                            // "axisMin,normalLow,normalHigh,axisMax", e.g.
                                            // "30,50,80,150" becomes referValue "50-80" on a 30 to
                                            // 150 axis. Fewer than four fields throws
                                            // IndexOutOfBoundsException, and a non-numeric field
                                            // throws NumberFormatException.
                                            val split =
                                                it.scope.split(",")
                                            if (split.isNotEmpty()) {
                                                val referValue = split[1] + "-" + split[2]
                                                // Passes the unrounded value, so the cursor position
                                                // doesn't depend on the one-decimal display
                                                // rounding.
                                                initThreeSection(
                                                    it.value.toDouble(),
                                                    referValue,
                                                    split[0].toDouble(),
                                                    split[3].toDouble(),
                                                    holder.cursorTv,
                                                    holder.lowTv,
                                                    holder.normalTv,
                                                    holder.highTv
                                                )
                                            }
                                        }
                                        holder.unitTv.visibility = View.VISIBLE
                                        holder.unitTv.text = unitThree[2]
                                        // The BMI text comes from attribute 0 and shows dashes
                                        // when that value is null or empty.
                                        holder.bmiTv.text =
                                            if (bmiData.value.isNullOrEmpty()) "BMI：--" else {
                                                "BMI: ${bmiData.value}"
                                            }
                                    }
                                }
                            } else {
                                // Single-attribute weight: the placeholder and scope handling
                                // match the two-attribute path, but bmiTv is changed only in the
                                // empty case.
                                itemData.attributeList[0]?.let {
                                    holder.nameTv.text = it.name
                                    holder.timeTv.text = it.inputTime
                                    if (TextUtil.isNullOrEmpty(it.value)) {
                                        holder.dataTv.text = "- -"
                                        holder.unitTv.visibility = View.GONE
                                        holder.group.visibility = View.GONE
                                        holder.tipTv.text = "您还未记录过" + it.name + "哦，快去记录吧～"
                                        holder.tipTv.visibility = View.VISIBLE
                                        holder.bmiTv.visibility = View.GONE
                                    } else {
                                        val value = bigDecimalFormat(it.value.toDouble())
                                        holder.dataTv.text = value.toString()
                                        holder.cursorTv.text = value.toString()
                                        holder.tipTv.visibility = View.GONE
                                        holder.unitTv.text = unitThree[2]
                                        holder.unitTv.visibility = View.VISIBLE
                                        holder.group.visibility = View.VISIBLE
                                        if (it.scope.isNotEmpty()) {
                                            val split = it.scope.split(",")
                                            if (split.isNotEmpty()) {
                                                val referValue = split[1] + "-" + split[2]
                                                initThreeSection(
                                                    it.value.toDouble(),
                                                    referValue,
                                                    split[0].toDouble(),
                                                    split[3].toDouble(),
                                                    holder.cursorTv,
                                                    holder.lowTv,
                                                    holder.normalTv,
                                                    holder.highTv
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Shows the value string as received, without rounding, and parses scope in
                    // the same four-field form as weight.
                    DATA_TYPE_HIP -> {
                        if (itemData.attributeList.isNotEmpty()){
                            itemData.attributeList[0]?.let {
                                if (TextUtil.isNullOrEmpty(it.value)) {
                                    holder.dataTv.text = "- -"
                                    holder.nameTv.text = it.name
                                    holder.unitTv.visibility = View.GONE
                                    holder.group.visibility = View.GONE
                                    holder.tipTv.text = "您还未记录过" + it.name + "哦，快去记录吧～"
                                    holder.tipTv.visibility = View.VISIBLE
                                    holder.bmiTv.visibility = View.GONE
                                } else {
                                    holder.tipTv.visibility = View.GONE
                                    holder.nameTv.text = it.name
                                    holder.timeTv.text = it.inputTime
                                    holder.dataTv.text = it.value
                                    holder.cursorTv.text = it.value
                                    holder.unitTv.text = unitThree[3]
                                    holder.unitTv.visibility = View.VISIBLE
                                    holder.group.visibility = View.VISIBLE
                                    if (it.scope.isNotEmpty()) {
                                        val split = it.scope
                                            .split(",")
                                        if (split.isNotEmpty()) {
                                            val referValue = split[1] + "-" + split[2]
                                            initThreeSection(
                                                it.value.toDouble(),
                                                referValue,
                                                split[0].toDouble(),
                                                split[3].toDouble(),
                                                holder.cursorTv,
                                                holder.lowTv,
                                                holder.normalTv,
                                                holder.highTv
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Heart rate shows the raw value with unitThree[3], always hides the BMI line,
                    // and uses the same four-field scope.
                    DATA_TYPE_HEART_RATE -> {
                        if (itemData.attributeList.isNotEmpty()){
                            itemData.attributeList[0]?.let {
                                if (TextUtil.isNullOrEmpty(it.value)) {
                                    holder.dataTv.text = "- -"
                                    holder.nameTv.text = it.name
                                    holder.unitTv.visibility = View.GONE
                                    holder.group.visibility = View.GONE
                                    holder.tipTv.text = "您还未记录过" + it.name + "哦，快去记录吧～"
                                    holder.tipTv.visibility = View.VISIBLE
                                    holder.bmiTv.visibility = View.GONE
                                } else {
                                    holder.tipTv.visibility = View.GONE
                                    holder.nameTv.text = it.name
                                    holder.timeTv.text = it.inputTime
                                    holder.dataTv.text = it.value
                                    holder.cursorTv.text = it.value
                                    holder.unitTv.text = unitThree[3]
                                    holder.bmiTv.visibility = View.GONE
                                    holder.unitTv.visibility = View.VISIBLE
                                    holder.group.visibility = View.VISIBLE
                                    if (it.scope.isNotEmpty()) {
                                        val split = it.scope
                                            .split(",")
                                        if (split.isNotEmpty()) {
                                            val referValue = split[1] + "-" + split[2]
                                            initThreeSection(
                                                it.value.toDouble(),
                                                referValue,
                                                split[0].toDouble(),
                                                split[3].toDouble(),
                                                holder.cursorTv,
                                                holder.lowTv,
                                                holder.normalTv,
                                                holder.highTv
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Blood glucose shows the raw value with unitThree[0], hides the BMI line, and
                    // parses the same four-field scope before positioning the cursor.
                    DATA_TYPE_BG -> {
                        if (!itemData.attributeList.isNullOrEmpty()){
                            itemData.attributeList[0]?.let {
                                if (TextUtil.isNullOrEmpty(it.value)) {
                                    holder.nameTv.text = it.name
                                    holder.dataTv.text = "- -"
                                    holder.unitTv.visibility = View.GONE
                                    holder.group.visibility = View.GONE
                                    holder.tipTv.text = "您还未记录过" + it.name + "哦，快去记录吧～"
                                    holder.tipTv.visibility = View.VISIBLE
                                    holder.bmiTv.visibility = View.GONE
                                } else {
                                    holder.tipTv.visibility = View.GONE
                                    holder.nameTv.text = it.name
                                    holder.timeTv.text = it.inputTime
                                    holder.dataTv.text = it.value
                                    holder.cursorTv.text = it.value
                                    holder.unitTv.text = unitThree[0]
                                    holder.bmiTv.visibility = View.GONE
                                    holder.group.visibility = View.VISIBLE
                                    holder.unitTv.visibility = View.VISIBLE
                                    if (!it.scope.isNullOrEmpty()) {
                                        val split =
                                            it.scope.split(",")
                                        if (!split.isNullOrEmpty()) {
                                            val referValue = split[1] + "-" + split[2]
                                            initThreeSection(
                                                it.value.toDouble(),
                                                referValue,
                                                split[0].toDouble(),
                                                split[3].toDouble(),
                                                holder.cursorTv,
                                                holder.lowTv,
                                                holder.normalTv,
                                                holder.highTv
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }

        // Chooses the device icon by code; any code not listed, blood glucose included, gets
        // ic_data_device_3in1.
        val drawableRes = when (itemData.code) {
            DATA_TYPE_HIP -> {
                R.mipmap.icon_data_edit
            }
            DATA_TYPE_WEIGHT -> {
                R.mipmap.icon_bodyfat
            }
            DATA_TYPE_WAIST -> {
                R.mipmap.icon_data_edit
            }
            DATA_TYPE_HEART_RATE -> {
                R.mipmap.icon_data_bloodpressure
            }
            else -> {
                R.mipmap.ic_data_device_3in1
            }
        }
        // The icon is made visible and both listeners are set on every bind, the placeholder state
        // included, so tapping an empty card still sends the item's code to the callback.
        holder.deviceIv.visibility = View.VISIBLE
        holder.deviceIv.setImageResource(drawableRes)
        holder.deviceIv.singleClick {
            callback.onDeviceClick(itemData.code)
        }
        holder.itemView.singleClick {
            callback.onItemClick(itemData.code)
        }
    }

    /**
     * 3合 1 尿酸 胆固醇
     */
    private fun bindSectionTwoViewHolder(holder: DataSectionTwoViewHolder, position: Int) {
        // Reads only attributeList[0], so an empty list throws IndexOutOfBoundsException. The
        // click handlers are set inside the let, after either value branch.
        val itemData = data[position]
        itemData.attributeList[0]?.let {
            if (TextUtil.isNullOrEmpty(it.value)) {
                holder.dataTv.text = "- -"
                // An empty value clears the unit text instead of hiding the view; the range group
                // is hidden and the prompt is shown.
                holder.unitTv.text = ""
                holder.group.visibility = View.GONE
                holder.tipTv.text = "您还未记录过" + it.name + "哦，快去记录吧～"
                holder.tipTv.visibility = View.VISIBLE
            } else {
                holder.tipTv.visibility = View.GONE
                holder.group.visibility = View.VISIBLE
                // Both branches of the when below overwrite this text. it.code here is the
                // attribute's code, not the item's.
                holder.dataTv.text = it.value
                when (it.code) {
                    DATA_TYPE_3IN1_URINE -> {
                        // Uric acid is shown as a whole number: the value goes through
                        // CommonUtils.roundFloat with 1, and toInt then drops any fraction.
                        val result = CommonUtils.roundFloat(it.value.toDouble(), 1).toInt().toString()
                        holder.dataTv.text = result
                        holder.cursorTv.text = result
                        holder.unitTv.text = unitTwo[0]
                        if (it.scope.isNotEmpty()) {
                            // Two-section scope has the form "axisMin,threshold,axisMax", e.g.
                            // "100,360,700" gives threshold 360 on a 100 to 700 axis. Fewer than
                            // three fields throws IndexOutOfBoundsException.
                            val split = it.scope.split(",")
                            if (split.isNotEmpty()) {
                                val referValue = split[1]
                                initTwoSection(
                                    it.value.toDouble(),
                                    referValue.toDouble(),
                                    split[0].toDouble(),
                                    split[2].toDouble(),
                                    holder.cursorTv,
                                    holder.lowTv,
                                    holder.highTv
                                )
                            }
                        }
                    }
                    else -> {
                        // Any attribute code other than uric acid gets two decimals rounded down
                        // with FLOOR, e.g. 5.678 gives "5.67" and 5 gives "5.00". The # signs
                        // allow integer digits without padding.
                        val df = DecimalFormat("########0.00")
                        df.roundingMode = RoundingMode.FLOOR
                        holder.dataTv.text = df.format(it.value.toDouble()).toString()
                        holder.cursorTv.text = df.format(it.value.toDouble()).toString()
                        holder.unitTv.text = unitTwo[1]
                        if (it.scope.isNotEmpty()) {
                            val split = it.scope.split(",")
                            if (split.isNotEmpty()) {
                                val referValue = split[1]
                                initTwoSection(
                                    it.value.toDouble(),
                                    referValue.toDouble(),
                                    split[0].toDouble(),
                                    split[2].toDouble(),
                                    holder.cursorTv,
                                    holder.lowTv,
                                    holder.highTv
                                )
                            }
                        }
                    }
                }
                // The time is written only in the value branch.
                holder.timeTv.text = it.inputTime
            }
            // Falls back to an empty name when the attribute's name is null.
            holder.nameTv.text = it.name ?: ""
            holder.deviceIv.setImageResource(R.mipmap.ic_data_device_3in1)
            holder.deviceIv.singleClick {
                callback.onDeviceClick(itemData.code)
            }
            holder.itemView.singleClick {
                callback.onItemClick(itemData.code)
            }
        }
    }

    /**
     * 计步
     */
    private fun bindStepViewHolder(holder: StepViewHolder) {
        // Sends the fixed steps code instead of an item code, because this bind takes no position.
        holder.itemView.singleClick {
            callback.onItemClick(DATA_TYPE_STEP)
        }
    }

    /**
     * 腰围，臀围
     */
    private fun bindOneViewHolder(holder: DataSectionOneViewHolder, position: Int) {
        // Shows attribute 0 as received, with no placeholder or range bar. When the list is empty,
        // the name, time, value and unit views keep whatever they held, but the click handler is
        // still set.
        val itemData = data[position]
        if (itemData.attributeList.isNotEmpty() && itemData.attributeList.size > 0) {
            itemData.attributeList[0].let {
                holder.nameTv.text = it.name
                holder.timeTv.text = it.inputTime
                holder.dataTv.text = it.value
                holder.unitTv.text = unitOne[0]
            }
        }
        holder.itemView.singleClick {
            callback.onItemClick(itemData.code)
        }
    }

    /**
     * 血压
     */
    private fun bindBloodViewHolder(
        holder: BloodPressureViewHolder,
        position: Int
    ) {
        // Needs at least two attributes: index 0 is read as diastolic and index 1 as systolic;
        // fewer throws IndexOutOfBoundsException.
        val bp = data[position]
        holder.nameTv.text = "血压"

        // 收缩压，舒张压
        val bpd = bp.attributeList[0]
        val bps = bp.attributeList[1]

        // The placeholder appears only when both readings are empty; if only one is present, its
        // side of the text is blank, e.g. "120/".
        if (TextUtil.isNullOrEmpty(bpd.value) && TextUtil.isNullOrEmpty(bps.value)) {
            holder.dataTv.text = "- -"
            holder.unitTv.visibility = View.GONE
            holder.group.visibility = View.GONE
            holder.tipTv.text = "您还未记录过血压哦，快去记录吧～"
            holder.tipTv.visibility = View.VISIBLE
        } else {
            holder.tipTv.visibility = View.GONE
            holder.group.visibility = View.VISIBLE
            // Shown as systolic over diastolic, e.g. "120/80".
            holder.dataTv.text = bps.value + "/" + bpd.value
            holder.unitTv.visibility = View.VISIBLE
            holder.cursorBpsTv.text = "收缩压" + bps.value
            holder.cursorBpdTv.text = "舒张压" + bpd.value
            // Every bind that has a value stores the shown reading under "bp_value" through
            // SpUtils, so the stored text is the one from the last blood-pressure card bound.
            SpUtils.put("bp_value", bps.value+"/"+bpd.value)
            if (true) {
                // The reference ranges are fixed here and not read from the item. The systolic
                // normal range is 90 to 135, and the labels read "<90.0" and ">135.0" because the
                // bounds are Doubles.
                val scope = "90-135"
                val split = scope.split("-")
                val bpsMinValue = split[0].toDouble()
                val bpsMaxValue = split[1].toDouble()
                holder.lowBpsTv.text = "<" + bpsMinValue
                holder.normalBpsTv.text = scope
                holder.highBpsTv.text = ">" + bpsMaxValue

                // The diastolic normal range is 60 to 85, built the same way as the systolic one.
                val scope1 = "60-85"
                val split1 = scope1.split("-")
                val bpdMinValue = split1[0].toDouble()
                val bpdMaxValue = split1[1].toDouble()
                holder.lowBpdTv.text = "<" + bpdMinValue
                holder.normalBpdTv.text = scope1
                holder.highBpdTv.text = ">" + bpdMaxValue

                // A non-numeric reading becomes null and skips cursor placement, so that cursor
                // keeps its previous margin.
                val bpsValue = bps.value.toDoubleOrNull()
                val bpdValue = bpd.value.toDoubleOrNull()
                // The systolic axis runs from 30 to 220 and the diastolic axis from 20 to 160.
                // E.g. a systolic 140 is above 135, so its ratio is (140 − 135) / (220 − 135) ≈
                // 0.059 and the cursor sits just past two thirds of the bar.
                if (bpsValue != null) initCursor(bpsValue, 30.0, 220.0, bpsMinValue, bpsMaxValue, holder.cursorBpsTv)
                if (bpdValue != null) initCursor(bpdValue, 20.0, 160.0, bpdMinValue, bpdMaxValue, holder.cursorBpdTv)
                // The card's time comes from the systolic attribute.
                holder.timeTv.text = bps.inputTime
            }
        }
        holder.deviceIv.setImageResource(R.mipmap.icon_data_bloodpressure)
        holder.deviceIv.singleClick {
            callback.onDeviceClick(bp.code)
        }
        holder.itemView.singleClick {
            callback.onItemClick(bp.code)
        }
    }



    /**
     * The item and device callbacks receive the item's code exactly as stored, so the code can be
     * null.
     */
    interface DataMonitorCallback {
        fun onDeviceClick(code: String?)
        fun onItemClick(code: String?)
        fun onStepActionClick()
    }

    /**
     * Each holder looks up its views once, at creation; the ids must exist in the layout inflated
     * for its type, otherwise findViewById returns null and the first bind that uses the view
     * throws NullPointerException.
     */
    inner class DataSectionOneViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val nameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val dataTv = itemView.findViewById<TextView>(R.id.tv_value)
        val unitTv = itemView.findViewById<TextView>(R.id.tv_unit)
        val timeTv = itemView.findViewById<TextView>(R.id.tv_time)
    }

    /**
     * group shows and hides the value and range views together, and tipTv takes their place in the
     * empty state.
     */
    inner class DataSectionTwoViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val cursorTv = itemView.findViewById<TextView>(R.id.tv_cursors)
        val lowTv = itemView.findViewById<TextView>(R.id.tv_section_low)
        val highTv = itemView.findViewById<TextView>(R.id.tv_section_high)
        val nameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val dataTv = itemView.findViewById<TextView>(R.id.tv_value)
        val unitTv = itemView.findViewById<TextView>(R.id.tv_unit)
        val deviceIv = itemView.findViewById<ImageView>(R.id.iv_measure)
        val group = itemView.findViewById<Group>(R.id.group_data)
        val tipTv = itemView.findViewById<TextView>(R.id.tv_tip)
        val timeTv = itemView.findViewById<TextView>(R.id.tv_time)
    }

    /**
     * Holder for codes with no mapped type; nothing is bound to it.
     */
    inner class NoHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * bmiTv is written only by the weight, heart-rate, hip and blood-glucose branches, and group
     * and tipTv switch between the value and empty states.
     */
    inner class DataSectionThreeHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val bmiTv = itemView.findViewById<TextView>(R.id.tv_bmi)
        val cursorTv = itemView.findViewById<TextView>(R.id.tv_cursor)
        val lowTv = itemView.findViewById<TextView>(R.id.tv_section_low)
        val normalTv = itemView.findViewById<TextView>(R.id.tv_section_normal)
        val highTv = itemView.findViewById<TextView>(R.id.tv_section_high)
        val nameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val dataTv = itemView.findViewById<TextView>(R.id.tv_value)
        val unitTv = itemView.findViewById<TextView>(R.id.tv_unit)
        val deviceIv = itemView.findViewById<ImageView>(R.id.iv_measure)
        val tipTv = itemView.findViewById<TextView>(R.id.tv_tip)
        val timeTv = itemView.findViewById<TextView>(R.id.tv_time)
        val descGroup = itemView.findViewById<Group>(R.id.group_section_desc)
        val group = itemView.findViewById<Group>(R.id.group_data)
    }

    /**
     * Holds the step value view; bindStepViewHolder only sets a click handler on it.
     */
    inner class StepViewHolder( view: View) :
        RecyclerView.ViewHolder(view) {
        val tvStep = itemView.findViewById<TextView>(R.id.tv_step_value)

    }

    /**
     * Two parallel cursor-and-range rows: the Bps views serve systolic and the Bpd views serve
     * diastolic.
     */
    inner class BloodPressureViewHolder( view: View) : RecyclerView.ViewHolder(view) {
        val cursorBpsTv = itemView.findViewById<TextView>(R.id.tv_cursor_bps)
        val lowBpsTv = itemView.findViewById<TextView>(R.id.tv_section_low_bps)
        val normalBpsTv = itemView.findViewById<TextView>(R.id.tv_section_normal_bps)
        val highBpsTv = itemView.findViewById<TextView>(R.id.tv_section_high_bps)
        val cursorBpdTv = itemView.findViewById<TextView>(R.id.tv_cursor_bpd)
        val lowBpdTv = itemView.findViewById<TextView>(R.id.tv_section_low_bpd)
        val normalBpdTv = itemView.findViewById<TextView>(R.id.tv_section_normal_bpd)
        val highBpdTv = itemView.findViewById<TextView>(R.id.tv_section_high_bpd)
        val nameTv = itemView.findViewById<TextView>(R.id.tv_name)
        val dataTv = itemView.findViewById<TextView>(R.id.tv_value)
        val unitTv = itemView.findViewById<TextView>(R.id.tv_unit)
        val deviceIv = itemView.findViewById<ImageView>(R.id.iv_measure)
        val group = itemView.findViewById<Group>(R.id.group_data)
        val timeTv = itemView.findViewById<TextView>(R.id.tv_time)
        val tipTv = itemView.findViewById<TextView>(R.id.tv_tip)
    }



    /**
     * referValue has the form "low-high" and is split on '-', e.g. "50-80" gives the labels
     * "<50.0", "50-80" and ">80.0" before the cursor is placed. A null referValue changes nothing.
     */
    private fun initThreeSection(
        value: Double,
        referValue: String?,
        min: Double,
        max: Double,
        cursorTv: TextView,
        lowTv: TextView,
        normalTv: TextView,
        highTv: TextView
    ) {
        if (referValue != null) {
            val split = referValue.split("-")
            val minValue = split[0].toDouble()
            val maxValue = split[1].toDouble()
            lowTv.text = "<$minValue"
            normalTv.text = referValue
            normalTv.visibility = View.VISIBLE
            highTv.text = ">$maxValue"
            initCursor(value, min, max, minValue, maxValue, cursorTv)
        }
    }

    /**
     * One threshold splits the bar into two halves. E.g. 360.0 gives the labels "≤360.0" and
     * "＞360.0", in line with initOtherCursor, where a value equal to the threshold counts as low.
     */
    private fun initTwoSection(
        value: Double,
        referValue: Double,
        min: Double,
        max: Double,
        cursorTv: TextView,
        lowTv: TextView,
        highTv: TextView
    ) {
        lowTv.text = "≤$referValue"
        highTv.text = "＞$referValue"
        initOtherCursor(value, min, max, referValue, cursorTv)
    }

    /**
     * 关于游标原理:
     * 小于最小值：min->minValue游标宽度占1/3 minValue->max游标宽度2/3
     * 正常区间：min->minValue游标宽度占1/3 minValue->maxValue游标宽度1/3 maxValue->max游标宽度1/3
     * 大于最大值：min->maxValue游标宽度占2/3 maxValue->max游标宽度为1/3**/
    private fun initCursor(
        value: Double,
        min: Double,
        max: Double,
        minValue: Double,
        maxValue: Double,
        cursorTv: TextView
    ) {
        // The bar width is the display width minus CommonUtils.dpToPx(context, 40f), and the
        // cursor's left margin is set to a point inside that width, following the thirds described
        // above.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val screenWidth = display.width - CommonUtils.dpToPx(
            context,
            40f
        )
        val leftWidth: Double
        // Upper third: the ratio is how far the value has gone from maxValue toward max, capped at
        // 0.5 so the cursor stops halfway into that third. E.g. width 900, maxValue 80, max 150
        // and value 115 give ratio 0.5 and margin 600 + 150 = 750.
        if (value > maxValue) { //大于正常值
            cursorTv.setBackgroundResource(R.mipmap.ic_black_cursor_left)
            var highRatio = getHighRatio(value, maxValue, max)
            if (highRatio > 0.5) {
                highRatio = 0.5
            }
            leftWidth =
                screenWidth * 2 / 3 + screenWidth * 1 / 3 * highRatio
        } else if (value < minValue) { //小于正常值
            cursorTv.setBackgroundResource(R.mipmap.ic_black_cursor_right)
            var lowRatio = getLowRatio(value, minValue, min)
            if (lowRatio > 0.9) {
                lowRatio = 0.9
            }
            leftWidth = screenWidth * 1 / 3 * lowRatio
        } else {  //正常
            cursorTv.setBackgroundResource(R.mipmap.ic_black_cursor_right)
            var normalRatio = getNormalRatio(value, minValue, maxValue)
            if (normalRatio > 0.9) {
                normalRatio = 0.9
            }
            leftWidth =
                screenWidth * 1 / 3 + screenWidth * 1 / 3 * normalRatio
        }
        // Only MarginLayoutParams receive the margin; setting layoutParams back makes the view lay
        // itself out again with the new margin.
        val layoutParams = cursorTv.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.leftMargin = leftWidth.toInt()
        }
        cursorTv.layoutParams = layoutParams
    }

    private fun initOtherCursor(
        value: Double,
        min: Double,
        max: Double,
        referValue: Double,
        cursorTv: TextView
    ) {
        // Uses the same width rule as initCursor, but the bar is split at referValue into two
        // halves instead of thirds.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val screenWidth = display.width - CommonUtils.dpToPx(
            context,
            40f
        )
        val leftWidth: Double
        // E.g. width 900, threshold 360, max 700 and value 530 give ratio (530 − 360) / 340 = 0.5,
        // which is the cap, and margin 450 + 225 = 675.
        if (value > referValue) { //大于正常值
            cursorTv.setBackgroundResource(R.mipmap.ic_black_cursor_left)
            var highRatio = getHighRatio(value, referValue, max)
            if (highRatio > 0.5) {
                highRatio = 0.5
            }
            leftWidth = screenWidth * 1 / 2 + screenWidth * 1 / 2 * highRatio
        } else { //小于等于正常值
            cursorTv.setBackgroundResource(R.mipmap.ic_black_cursor_right)
            // At or below the threshold: a value equal to referValue gives ratio 1, which is
            // capped to 0.9, so the margin is 0.45 of the width.
            var lowRatio = getLowRatio(value, referValue, min)
            if (lowRatio > 0.9) {
                lowRatio = 0.9
            }
            leftWidth = screenWidth * 1 / 2 * lowRatio
        }
        val layoutParams = cursorTv.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.leftMargin = leftWidth.toInt()
        }
        cursorTv.layoutParams = layoutParams
    }

    /**
     * 获取百分比 到最小值的百分比
     */
    private fun getNormalRatio(
        value: Double,
        minValue: Double,
        maxValue: Double
    ): Double {
        // Equal bounds divide by zero, which gives infinity or NaN for Doubles. The caller caps
        // infinity, but NaN fails the cap check, and the resulting NaN margin becomes 0 through
        // toInt.
        return (value - minValue) / (maxValue - minValue)
    }

    /**
     * 获取百分比 到最大值的百分比
     */
    private fun getHighRatio(value: Double, maxValue: Double, max: Double): Double {
        // Gives 0 at maxValue and 1 at max; values beyond max go above 1 and the caller caps them.
        return (value - maxValue) / (max - maxValue)
    }

    /**
     * 获取百分比 到最小值的百分比
     */
    private fun getLowRatio(value: Double, minValue: Double, min: Double): Double {
        // Gives 0 at min and 1 at minValue, so it grows as the value nears the normal range.
        return (value - min) / (minValue - min)
    }

    /**
     * 对小数进行一位的四舍五入
     * @param str 待处理的数据
     * @return 处理完成过后的数据。
     */
    private fun bigDecimalFormat(str: Double): String {
        // valueOf goes through the double's shortest decimal string, so 2.45 rounds half-up to
        // 2.5; setScale pads whole numbers, so 70.0 stays "70.0".
        val bg = BigDecimal.valueOf(str)
        return bg.setScale(1, RoundingMode.HALF_UP).toString()
    }
}
