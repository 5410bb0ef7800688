/*
 * Lets the user enter one blood sugar, uric acid or cholesterol reading, chosen by the integer
 * intent extra "sourceType" (1, 2 or 3), then checks it and uploads it through HealthDataManager.
 * initView wires the click handlers, raises the keyboard and shows the current time. Each onResume
 * runs initData, which sets the title and unit texts for the type and attaches a TextWatcher that
 * only warns by toast. The bottom scene dialog fills the shared status field, which only blood
 * sugar uses, and the time picker rewrites time_text_view, whose text is the time that gets
 * uploaded. Pressing save checks the text again for the current type and, after a successful
 * upload, posts a refresh event and opens the matching result screen.
 */
package com.galmelix.dhealth.v4.device.threeInOne.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.RxLifecycleUtils
import com.vellanor.common.utils.ToastUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.AppUtils
import com.vellanor.common.utils.KeyboardUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.utils.TextUtil
import com.galmelix.dhealth.utils.TimeUtils
import com.galmelix.dhealth.v4.device.bloodPressure.event.MessageEvent
import com.galmelix.dhealth.v4.entity.AttributeValue
import com.galmelix.dhealth.v4.entity.ScenMap
import com.galmelix.dhealth.v4.entity.UploadHealthBody
import com.galmelix.dhealth.v4.entity.UploadResponse
import com.galmelix.dhealth.v4.extension.lastClickTime
import com.galmelix.dhealth.v4.extension.singleClick
import com.contrarywind.view.WheelView
import com.vellanor.common.base.BaseActivity
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

import kotlinx.android.synthetic.main.activity_add_record_blood_sugar_acitvity.*

import org.greenrobot.eventbus.EventBus

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 血糖胆固醇录入
 * */
class AddRecordBloodSugarActivity : BaseActivity(), View.OnClickListener {

    /**
     * Format of the time shown at start and of each picked time; the save methods upload the
     * time_text_view text exactly as shown, so both places must keep this pattern.
     */
    private val PATTERN_TIME = "yyyy-MM-dd HH:mm"
    private var flag: Boolean = false
    /**
     * Kind of measurement read from "sourceType": 1 blood sugar, 2 uric acid, 3 cholesterol. It is
     * 0 until initData runs, and any other value makes the save button do nothing.
     */
    var type: Int = 0
    /**
     * Scene picker, built on the first showSceneDialog call and reused afterwards, so its
     * listeners are attached only once.
     */
    var dialog: Dialog? = null
    var wheelView: WheelView? = null
    /**
     * Holds the watcher now attached to data_empty_tv, so editTextDesc can detach it before adding
     * a new one.
     */
    private var textWatcher: TextWatcher? = null
    val listHeight: ArrayList<String> = ArrayList()
    /**
     * Code of the chosen scene. It is empty until the dialog's complete button is pressed, and
     * saveBloodSugar refuses to upload while it is empty.
     */
    var status: String = ""
    /**
     * Entry i is the code sent for the label at index i of listHeight. The complete button reads
     * both with the same wheel index, so the two lists must keep the same length (ten) and the
     * same order.
     */
    val statusArrays = arrayOf(
        "fbg", "fbg-breakfast", "pbg-breakfast", "fbg-lunch", "pbg-lunch", "fbg-dinner",
        "pbg-dinner", "bg-beforesleep", "bg-random", "bg-night"
    )

    override fun getLayoutId(): Int =
        R.layout.activity_add_record_blood_sugar_acitvity

    /**
     * Runs the one-time setup: click handlers through singleClick, the keyboard, the current time
     * formatted with PATTERN_TIME, and focus on the input field.
     */
    override fun initView() {

        AppUtils.resetStatusBar(this)

        iv_back.singleClick(this)

        linear_content_2h.singleClick(this)

        time_linear.singleClick(this)

        bt_save.singleClick(this)

        showInput()

        val simpleDateFormat = SimpleDateFormat(PATTERN_TIME, Locale.getDefault())
        val date = Date(System.currentTimeMillis())
        time_text_view.text = simpleDateFormat.format(date)

        // Focus goes to the input so that the always-visible keyboard types straight into it;
        // tapping the field makes the cursor visible again.
        data_empty_tv.isFocusable = true
        data_empty_tv.isFocusableInTouchMode = true
        data_empty_tv.requestFocus()
        data_empty_tv.setOnClickListener {
            data_empty_tv.isCursorVisible = true
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    /**
     * Returns true only when the current hour is 1 to 6 and the minute is 1 to 28, with every
     * bound exclusive. For example, 03:15 gives true, while 00:15, 03:00 and 07:10 give false.
     */
    private fun getBloodSugarSet(): Boolean {
        var timeFlag = false
        val cal = Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        if (7 > hour && hour > 0 && 29 > minute && minute > 0) {
            timeFlag = true
        }
        return timeFlag
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the system to show the keyboard whenever this window
     * gains focus, so the field is ready for typing when the screen opens.
     */
    private fun showInput() {
        data_empty_tv.isFocusable = true
        data_empty_tv.isFocusableInTouchMode = true
        data_empty_tv.requestFocus()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    }

    // 输入框监听事件
    private fun editTextDesc(type: Int) {
        // initData runs on every onResume. Without removing the old watcher, each return to the
        // screen would stack another watcher and repeat every toast.
        textWatcher?.let { data_empty_tv.removeTextChangedListener(it) }
        // The watcher only shows toasts and never changes or rejects the text, so the save methods
        // repeat every check before uploading.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Empty text and a lone "-" or "--" are skipped, so typing a leading minus sign
                // does not trigger a number error.
                if (!TextUtil.isNullOrEmpty(data_empty_tv.text.toString()) &&
                    "-" != data_empty_tv.text.toString() &&
                    "--" != data_empty_tv.text.toString()) {
                    if (1 == type) {
                        try {
                            // A parse failure, such as "." or "1.2.3", lands in the catch block
                            // and shows the number error instead.
                            val contentValue = data_empty_tv.text.toString().toFloat()
                            if (data_empty_tv.text.toString().contains(".")) {
                                // Decimals are counted on the parsed float's string, not on the
                                // typed text. "5.25" becomes "5.25", giving 4 - 1 - 1 = 2 digits
                                // and a warning, while "5.10" becomes "5.1", giving 1 digit, so
                                // trailing zeros pass.
                                val num = ("" + contentValue).length - ("" +
                                        contentValue).indexOf(".") - 1
                                if (num > 1) {
                                    ToastUtils.show(
                                        resources.getString(
                                            R.string.err_msg_decimal_one
                                        )
                                    )
                                }
                            }

                            // The warning fires only strictly outside 1.1 to 33.3, so both bounds
                            // themselves are accepted, matching saveBloodSugar.
                            if (1.1> contentValue
                                || 33.3 < contentValue) {
                                ToastUtils.show(
                                    resources.getString(
                                        R.string.input_scope_prompt_blood_sugar
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            ToastUtils.show(
                                resources.getString(
                                    R.string.err_msg_input_number
                                )
                            )
                        }

                    } else if (2 == type) {
                        var contentValue = 0
                        try {
                            // The text must be a whole number. "200.5" fails here, and the return
                            // skips the range check below.
                            contentValue = data_empty_tv.text.toString().toInt()

                        } catch (e: Exception) {
                            ToastUtils.show(
                                resources.getString(
                                    R.string.err_msg_input_integer
                                )
                            )
                            return
                        }

                        // Accepts 180 to 1190 inclusive; for example, 179 or 1191 warns.
                        if (180 > contentValue
                            || 1190 < contentValue) {
                            ToastUtils.show(
                                resources.getString(
                                    R.string.input_scope_prompt_uric
                                )
                            )
                        }
                    } else if (3 == type) {
                        try {
                            val contentValue = data_empty_tv.text.toString().toFloat()
                            if (data_empty_tv.text.toString().contains(".")) {
                                val num = ("" + contentValue).length - ("" +
                                        contentValue).indexOf(".") - 1

                                // Same digit count as for blood sugar, but two digits are allowed:
                                // "5.125" gives 3 and warns, "5.12" gives 2 and passes.
                                if (num > 2) {
                                    ToastUtils.show(
                                        resources.getString(
                                            R.string.err_msg_decimal_two
                                        )
                                    )
                                }
                            }

                            // Accepts 2.59 to 10.35 inclusive, matching saveCholesterol.
                            if (2.59 > contentValue
                                || 10.35 < contentValue) {
                                ToastUtils.show(
                                    resources.getString(
                                        R.string.input_scope_prompt_cholesterol
                                    )
                                )
                            }

                        } catch (e: Exception) {
                            ToastUtils.show(
                                resources.getString(
                                    R.string.err_msg_input_number
                                )
                            )
                        }

                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        textWatcher = watcher
        data_empty_tv.addTextChangedListener(watcher)
    }

    /**
     * Refills the scene labels and sets up the screen for the type. An unknown type returns early,
     * before the watcher and title are set.
     */
    private fun initData() {
        // onResume runs again after returning, so the scene list is rebuilt
        listHeight.clear()
        listHeight.add("空腹")
        listHeight.add("早餐前")
        listHeight.add("早餐后")
        listHeight.add("午餐前")
        listHeight.add("午餐后")
        listHeight.add("晚餐前")
        listHeight.add("晚餐后")
        listHeight.add("睡前")
        listHeight.add("随机")
        listHeight.add("夜间")

        // Read on every resume, so the screen always follows the extra of the intent it currently
        // holds.
        type = intent.getIntExtra("sourceType", 0)
        val title: String
        if (1 == type) {
            title = resources.getString(R.string.record_blood_sugar)
            // The let block returns Unit, so the throw happens only when the synthetic view lookup
            // gives null.
            tv_bgdata_unit_explain?.let {
                tv_bgdata_unit_explain.text =
                    resources.getString(R.string.text_desc_blood_sugar)
            } ?: throw NullPointerException()

            unit_tv?.let {
                unit_tv.text = resources.getString(R.string.unit_text_bs_or_cho)
            } ?: throw NullPointerException()

        } else if (2 == type) {
            title = resources.getString(R.string.record_uric)
            // Uric acid and cholesterol hide linear_content because only blood sugar sends a
            // scene; blood sugar leaves it as laid out.
            linear_content?.let {
                linear_content.visibility = View.GONE
            } ?: throw NullPointerException()

            tv_bgdata_unit_explain?.let {
                tv_bgdata_unit_explain.text =
                    resources.getString(R.string.text_desc_uric)
            } ?: throw NullPointerException()

            unit_tv?.let {
                unit_tv.text = resources.getString(R.string.unit_text_u)
            } ?: throw NullPointerException()

        } else if (3 == type) {
            title = resources.getString(R.string.record_cholesterol)
            linear_content?.let {
                linear_content.visibility = View.GONE

            } ?: throw NullPointerException()

            tv_bgdata_unit_explain?.let {
                tv_bgdata_unit_explain.text =
                    resources.getString(R.string.text_desc_cholesterol)

            } ?: throw NullPointerException()

            unit_tv?.let {
                unit_tv.text = resources.getString(R.string.unit_text_bs_or_cho)
            } ?: throw NullPointerException()

        } else {
            // Returning here also keeps the val title definitely assigned in every branch that
            // reaches its use below.
            return
        }

        // Attached only after type is known, because the watcher reads type to choose its checks.
        editTextDesc(type)

        tv_title.text = title
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {

            // Save chooses the check and upload path by type; for any type other than 1, 2 or 3
            // the click has no effect.
            R.id.bt_save -> {
                if (1 == type) {
                    saveBloodSugar(data_empty_tv.text.toString())

                } else if (2 == type) {
                    saveUric(data_empty_tv.text.toString())

                } else if (3 == type) {
                    saveCholesterol(data_empty_tv.text.toString())

                }

            }
            R.id.iv_back -> finish()

            R.id.linear_content_2h -> showSceneDialog()

            R.id.time_linear -> {
                // The keyboard is closed before the picker opens so it does not cover the wheels.
                KeyboardUtils.hideSoftKeyboard(this@AddRecordBloodSugarActivity)
                setTime(flag)
            }
        }
    }

    /**
     * Builds the bottom scene dialog on the first call and only shows it on later calls. Closing
     * it with cancel leaves content_tv and status unchanged; complete copies the wheel's current
     * item into both.
     */
    private fun showSceneDialog() {

        if (dialog == null) {
            // 创建底部dialog
            dialog = Dialog(this, R.style.IxdadexDialog)
            dialog?.let {
                // With cancelable off, the back key and outside taps do not close the dialog; only
                // the two buttons below dismiss it.
                it.setCancelable(false)
                it.requestWindowFeature(Window.FEATURE_NO_TITLE)
                it.setContentView(R.layout.dialog_scene)
                // 设置窗口在屏幕下方显示，使其左右填满屏幕
                val window = it.window
                if (window != null) {
                    // Anchors the window at the bottom with full width and content height, which
                    // gives the bottom-sheet look.
                    window.setGravity(Gravity.BOTTOM)
                    window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                } else {
                    throw NullPointerException()
                }

            } ?: throw NullPointerException()


            dialog?.let {
                wheelView = it.findViewById(R.id.set_wheel_view)
            } ?: throw NullPointerException()

            // The wheel shows listHeight, so its item indexes line up with statusArrays.
            wheelView?.adapter = ArrayWheelAdapter<String>(listHeight)

            wheelView?.isCenterLabel(false)
            // With cycling off, the wheel stops at the first and last scene instead of wrapping
            // around.
            wheelView?.setCyclic(false)

            dialog?.let {
                val cancelView = it.findViewById<View>(R.id.layout_tv_cancel)
                cancelView.setOnClickListener(object : View.OnClickListener {

                    // 设置间隔时间
                    var time = 800

                    override fun onClick(v: View?) {
                        val curTime = System.currentTimeMillis()
                        // 间隔时间不同，或者View是Checkable的可选不同状态的多选Button时，更新上次点击时间，进行点击响应
                        if (curTime - cancelView.lastClickTime > time || cancelView is Checkable) {
                            cancelView.lastClickTime = curTime

                            // 防多次点击 具体相应事件
                            if (dialog?.isShowing!!) dialog?.dismiss()
                                ?: throw NullPointerException()
                        }
                    }
                })
            } ?: throw NullPointerException()

            dialog?.let {
                val completeView = it.findViewById<View>(R.id.layout_tv_complete)
                completeView.setOnClickListener(object : View.OnClickListener {

                    // 设置间隔时间
                    var time = 800

                    override fun onClick(v: View?) {
                        val curTime = System.currentTimeMillis()
                        // 间隔时间不同，或者View是Checkable的可选不同状态的多选Button时，更新上次点击时间，进行点击响应
                        if (curTime - completeView.lastClickTime > time || completeView is Checkable) {
                            completeView.lastClickTime = curTime
                            // 防多次点击 具体相应事件
                            content_tv.text = listHeight[wheelView?.currentItem!!]
                            // The same index feeds both the label and the code. For example, item
                            // 2 shows the third label and sets status to "pbg-breakfast".
                            status = statusArrays[wheelView?.currentItem!!]

                            LogUtils.logInfoTagged(
                                "AddRecordBloodSugarActivity",
                                "dialog, status===$status"
                            )

                            if (dialog?.isShowing!!) dialog?.dismiss()
                                ?: throw NullPointerException()
                        }
                    }

                })
            } ?: throw NullPointerException()


        }

        // Showing happens on every call, whether the dialog was just built or reused.
        dialog?.let {
            it.show()
        } ?: throw NullPointerException()

    }

    /**
     * Opens a date-time picker limited to the range from startDate to now and writes the accepted
     * choice into time_text_view.
     */
    private fun setTime(boolean: Boolean) {
        val startDate: Calendar = Calendar.getInstance()
        val endDate: Calendar = Calendar.getInstance()
        val monthAgo = TimeUtils.formatDate(startDate.time)
        // Assumes the formatted date splits into at least three numeric parts (year, month, day);
        // otherwise the indexing or toInt below throws.
        val times = monthAgo.split("-")
        // Lower bound of the picker range, a month before today (Calendar's months count from 0).
        // The upper bound endDate is now.
        startDate.set(
            times[0].toInt(),
            times[1].toInt() - 2, times[2].toInt()
        )

        // setType below turns on year, month, day, hour and minute but not seconds, which matches
        // PATTERN_TIME.
        val pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {

            override fun onTimeSelect(date: Date, v: View) {
                val currentTimes: Calendar = Calendar.getInstance()

                // Date.compareTo gives 1 when the picked date is after a freshly read now. Such a
                // pick only shows a toast, and the shown time stays as it was.
                if (1 == date.compareTo(currentTimes.time)) {
                    ToastUtils.show(
                        resources.getString(
                            R.string.err_time_msg
                        )
                    )
                } else {
                    // The accepted time is shown and also posted on the default EventBus as a
                    // MessageEvent for any subscribers.
                    val dateTime = TimeUtils.formatDate(date, PATTERN_TIME)
                    time_text_view?.let {
                        time_text_view.text = dateTime
                    } ?: throw NullPointerException()
                    // 发送event
                    EventBus.getDefault().post(MessageEvent(dateTime, null))
                }

            }
        })
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setRangDate(startDate, endDate)


        // A new picker is built on each click and opens on the current moment, the same as
        // endDate.
        val clickTimer: TimePickerView = pvTime.build()
        clickTimer.setDate(Calendar.getInstance())
        clickTimer.show()

    }

    /**
     * Checks, in order, that the text is present, then that it has at most two decimals, then that
     * it parses into 2.59 to 10.35. Only then does it upload the text exactly as typed.
     */
    private fun saveCholesterol(value: String) {
        // 2.59-10.35

        if (!TextUtil.isNullOrEmpty(value)
            && "-" != value && "--" != value) {
            // Digits after the point come from the raw text, so trailing zeros count: "5.125"
            // gives 5 - 1 - 1 = 3 and is rejected, "5.12" gives 2 and passes, and "5.100" is
            // rejected.
            val num = value.length - value.indexOf(".")
            val len = num - 1
            if (len > 2) {
                //小数点最多后两位
                ToastUtils.show(
                    resources.getString(
                        R.string.err_msg_decimal_two
                    )
                )
                return
            }
        } else {

            ToastUtils.show(
                resources.getString(
                    R.string.err_msg_for_cholesterol
                )
            )

            return
        }

        if (!TextUtil.isNullOrEmpty(value)) {
            val valueInt = value.toFloatOrNull()
            // A text that will not parse, such as "abc", gives null here and gets the same range
            // message as an out-of-range value.
            if (valueInt == null || !(2.59 <= valueInt && 10.35 >= valueInt)) {
                ToastUtils.show(
                    resources.getString(
                        R.string.err_msg_for_cholesterol
                    )
                )

                return
            }
        } else {
            ToastUtils.show(
                resources.getString(
                    R.string.err_msg_for_cholesterol
                )
            )

            return
        }

        // The uploaded time is the text currently shown: the start time from initView, or the last
        // accepted pick.
        val time = time_text_view?.let {
            time_text_view.text.toString()

        } ?: throw NullPointerException()

        // The value is sent as the original string, not the parsed float, so "5.10" goes out as
        // typed.
        val attributeValue = AttributeValue(
            "cholesterol",
            time, "3n1", value
        )


        val scenMap = ScenMap("cholesterol", "cholesterol-3n1")
        val listAttr = ArrayList<AttributeValue>()
        listAttr.add(attributeValue)
        val body =
            UploadHealthBody(listAttr, scenMap)
        // Wraps the single reading in a one-item list with its ScenMap, then uploads the batch and
        // handles only the success callback here.
        HealthDataManager.getService().addAttributeValuesBatch(
            body
        ).compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<UploadResponse?>>() {
                // On success, a refresh event goes out first. The result screen then receives the
                // server's description, which may be null, and this screen stays on the back
                // stack.
                override fun onSuccess(response: BasicResponse<UploadResponse?>?) {
                    EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))
                    val intent = Intent(
                        this@AddRecordBloodSugarActivity,
                        ThreeInOneCResultActivity::class.java
                    )

                    val description = response?.data?.description
                    intent.putExtra("description", description)
                    startActivity(intent)
                }
            })

    }

    /**
     * Rejects empty or dash-only text, then non-integers, then values outside 180 to 1190
     * inclusive. The text is uploaded as typed.
     */
    private fun saveUric(value: String) {
        //Uric 180-1190

        if (TextUtil.isNullOrEmpty(value)
            || "-" == value || "--" == value) {
            ToastUtils.show(
                resources.getString(
                    R.string.err_msg_for_uric
                )
            )
            return
        }

        try {
            // Only whole numbers pass; "200.0" is stopped here with the integer message even
            // though its value is in range.
            value.toInt()
        } catch (e: Exception) {
            ToastUtils.show(
                resources.getString(
                    R.string.err_msg_input_integer
                )
            )

            return
        }

        if (!TextUtil.isNullOrEmpty(value)) {
            // Parsing succeeded above, so toFloat cannot fail here; the float form is used only
            // for the range comparison.
            val valueInt = value.toFloat()
            if (!(180 <= valueInt
                && 1190 >= valueInt)
            ) {
                ToastUtils.show(
                    resources.getString(
                        R.string.err_msg_for_uric
                    )
                )

                return
            }
        } else {
            ToastUtils.show(
                resources.getString(
                    R.string.err_msg_for_uric
                )
            )

            return
        }

        val time = time_text_view?.let {
            time_text_view.text.toString()

        } ?: throw NullPointerException()

        // Uric acid has a fixed code and scene, so status and the scene dialog play no part in
        // this upload.
        val attributeValue = AttributeValue(
            "uricAcid",
            time, "3n1", value
        )

        val scenMap = ScenMap("uricAcid", "uricAcid-3n1")
        val listAttr = ArrayList<AttributeValue>()
        listAttr.add(attributeValue)
        val body =
            UploadHealthBody(listAttr, scenMap)
        HealthDataManager.getService().addAttributeValuesBatch(
            body
        ).compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<UploadResponse?>>() {
                // Same success handling as cholesterol, but it opens the uric acid result screen.
                override fun onSuccess(response: BasicResponse<UploadResponse?>?) {
                    EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))
                    val intent = Intent(
                        this@AddRecordBloodSugarActivity,
                        ThreeInOneUAResultActivity::class.java
                    )

                    val description = response?.data?.description
                    intent.putExtra("description", description)
                    startActivity(intent)
                }
            })

    }

    /**
     * Checks, in order, the text format, that a scene was chosen, and the range 1.1 to 33.3. A
     * missing scene is therefore reported before a range error.
     */
    private fun saveBloodSugar(value: String) {
        // BloodSugar 1.1 - 33.3

        if (!TextUtil.isNullOrEmpty(value)
            && "-" != value && "--" != value) {
            val num = value.length - value.indexOf(".")
            val len = num - 1
            // Counts only when a point exists: "5.55" gives 4 - 1 - 1 = 2 and is rejected, "5.5"
            // passes, and "12" skips this check.
            if (value.contains(".") && len > 1) {
                //小数点最多后一位
                ToastUtils.show(
                    resources.getString(
                        R.string.err_msg_decimal_one
                    )
                )
                return
            }
        } else {

            ToastUtils.show(
                resources.getString(
                    R.string.err_msg_for_blood_sugar
                )
            )

            return
        }

        // status is filled only by the dialog's complete button, so the user must pick a scene at
        // least once before saving.
        if (status.isEmpty()) {
            ToastUtils.show("请选择测量场景")
            return
        }

        if (!TextUtil.isNullOrEmpty(value)) {
            // Bounds are inclusive, so "1.1" and "33.3" upload, while "33.4" or unparsable text
            // gets the blood sugar message.
            val valueInt = value.toFloatOrNull()
            if (valueInt == null || !(1.1 <= valueInt
                && 33.3 >= valueInt)
            ) {
                ToastUtils.show(
                    resources.getString(
                        R.string.err_msg_for_blood_sugar
                    )
                )
                return
            }
        } else {
            ToastUtils.show(
                resources.getString(
                    R.string.err_msg_for_blood_sugar
                )
            )

            return
        }

        LogUtils.logInfoTagged(
            "AddRecordBloodSugarActivity",
            "status===$status"
        )

        val time = time_text_view?.let {
            time_text_view.text.toString()

        } ?: throw NullPointerException()

        // The scene code serves both as the attribute's code and as the first ScenMap argument, so
        // readings are stored under the chosen scene.
        val attributeValue = AttributeValue(
            status,
            time, "3n1", value
        )


        val scenMap =
            ScenMap(status, "bg-3n1")
        val listAttr = ArrayList<AttributeValue>()
        listAttr.add(attributeValue)
        val body =
            UploadHealthBody(listAttr, scenMap)
        HealthDataManager.getService().addAttributeValuesBatch(
            body
        ).compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<UploadResponse?>>() {
                // Same success handling as the other types, but it opens the blood sugar result
                // screen.
                override fun onSuccess(response: BasicResponse<UploadResponse?>?) {
                    EventBusUtils.post(Event<Any>("event_refresh_datamanage_other"))
                    val intent = Intent(
                        this@AddRecordBloodSugarActivity,
                        ThreeInOneBGResultActivity::class.java
                    )

                    val description = response?.data?.description
                    intent.putExtra("description", description)
                    startActivity(intent)
                }
            })
    }

}
