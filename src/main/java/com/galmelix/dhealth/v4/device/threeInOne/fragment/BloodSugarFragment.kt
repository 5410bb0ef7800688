/*
 * Shows the latest blood sugar reading for the three-in-one device and opens the screens for
 * adding a record or measuring. Each time the fragment resumes or becomes visible, it fetches the
 * newest "bg" value for the "3n1" source. The callback fills in the value, the time, a status
 * badge and a change row from the response. A "three_in_one_update_bg" bus event only sets the
 * needRefresh flag. Each fetch clears that flag again.
 */
package com.galmelix.dhealth.v4.device.threeInOne.fragment

import android.content.Intent
import android.graphics.Color
import android.app.Dialog
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vellanor.common.utils.RxLifecycleUtils
import com.blankj.rxbus.RxBus
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.network.api.HealthDataManager
import com.galmelix.dhealth.utils.CommonUtils
import com.galmelix.dhealth.v4.device.threeInOne.activity.AddRecordBloodSugarActivity
import com.galmelix.dhealth.v4.device.threeInOne.activity.ThreeInOneBloodSugarActivity
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.extension.singleClick
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import java.math.RoundingMode
import java.text.DecimalFormat
import android.view.View

/**
 * A page fragment whose clickable views all route to the single onClick handler below.
 */
class BloodSugarFragment : BaseFragment2(), View.OnClickListener {

    private var url: String? = null
    private var userId: String? = null
    /**
     * Set to true by the bus event, and reset to false right after the fetches in onResume and
     * setUserVisibleHint.
     */
    private var needRefresh = false
    private var bloodSugarExplainDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.three_in_one_blood_sugar_fragment
    }

    /**
     * Registers this fragment as the click listener for the four views whose ids onClick checks,
     * then subscribes to the bus.
     */
    override fun initView() {
        requireView().findViewById<TextView>(ViewIds.tv_measure_mode_1).singleClick(this)
        requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).singleClick(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_buy).singleClick(this)
        requireView().findViewById<ImageView>(ViewIds.add_image).singleClick(this)
        // The subscription is keyed on this fragment, and onDestroyView removes it by the same
        // key.
        initRxBusEvent()
    }

    override fun initData() {
    }

    /**
     * Refetches on every resume, so a record added in a started activity shows when the user
     * returns.
     */
    override fun onResume() {
        super.onResume()
        getNewestBGData()
        needRefresh = false
    }

    /**
     * In a pager, onResume may not run when the page is swiped in, so becoming visible also
     * triggers a fetch.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            getNewestBGData()
            needRefresh = false
        }
    }

    /**
     * Any string payload is ignored. Only the fact that the event arrived is recorded.
     */
    private fun initRxBusEvent() {
        RxBus.getDefault()
            .subscribe(
                this,
                "three_in_one_update_bg",
                object : RxBus.Callback<String?>() {
                    override fun onEvent(t: String?) {
                        needRefresh = true
                    }
                })
    }

    /**
     * Asks the health service for the newest attribute "bg" from source "3n1". The stream is
     * composed with the fragment's lifecycle binding.
     */
    private fun getNewestBGData() {
        HealthDataManager.getService()
            .getNewestAttributeValue("bg", "3n1")
            .compose(RxLifecycleUtils.bindToLifecycle<BasicResponse<HealthDataEntity?>>(this))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity?>>() {
                public override fun onSuccess(response: BasicResponse<HealthDataEntity?>?) {
                    // If the fragment is detached, activity is null and no view is updated. The
                    // body calls requireView(), so it needs the fragment's view to still exist.
                    activity?.runOnUiThread {
                        // A missing reading shows "--" for the value and the date, hides the
                        // status badge and hides the compare row. INVISIBLE keeps the row's space
                        // in the layout.
                        if (response == null || response.data == null) {
                            requireView().findViewById<TextView>(ViewIds.blood_sugar_tv_value).text = "--"
                            requireView().findViewById<TextView>(ViewIds.blood_sugar_tv_date).text = "--"
                            requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(ViewIds.ll_bg_compare).visibility = View.INVISIBLE
                        } else {
                            val newestData = response.data!!
                            // A reading with only some fields falls back to "--" for the missing
                            // time or value.
                            requireView().findViewById<TextView>(ViewIds.blood_sugar_tv_date).text = newestData.inputTime ?: "--"
                            requireView().findViewById<TextView>(ViewIds.blood_sugar_tv_value).text = newestData.value ?: "--"
                            // Only statuses "0", "1" and "4" change the badge text, background and
                            // visibility. Any other status leaves the badge exactly as it was
                            // before, which after an empty response means it stays hidden.
                            when (newestData.status) {
                                "0" -> {
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).text = "正常"
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).setBackgroundResource(R.drawable.three_normal_small_bg)
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).visibility = View.VISIBLE
                                }
                                "1" -> {
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).text = "偏高"
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).setBackgroundResource(R.drawable.three_high_small_bg)
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).visibility = View.VISIBLE
                                }
                                "4" -> {
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).text = "偏低"
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).setBackgroundResource(R.drawable.three_low_small_bg)
                                    requireView().findViewById<TextView>(ViewIds.tv_blood_sugar_value_tip).visibility = View.VISIBLE
                                }
                            }
                            // A null or empty change hides the comparison row. Any other value
                            // shows it.
                            if (newestData.change.isNullOrEmpty()) {
                                requireView().findViewById<LinearLayout>(ViewIds.ll_bg_compare).visibility = View.INVISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(ViewIds.ll_bg_compare).visibility = View.VISIBLE
                                // A change value other than "1", "-1" or "0" makes the row visible
                                // but leaves its text, colour and icon from the previous update.
                                when (newestData.change) {
                                    "1" -> {
                                        // The pattern always gives one decimal and at least one
                                        // integer digit. FLOOR rounds toward negative infinity, so
                                        // 1.37 becomes "1.3" and -1.37 becomes "-1.4".
                                        val df = DecimalFormat("########0.0")
                                        df.roundingMode = RoundingMode.FLOOR
                                        // With differ 2.05, the text reads "2.0 mmol/L". The rise
                                        // is drawn in the red-toned colour with an up arrow on the
                                        // left.
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).text = df.format(newestData.differ.toDouble()).toString() + " mmol/L"
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setTextColor(Color.parseColor("#F76B59"))
                                        val drawableLeft = resources.getDrawable(R.mipmap.three_in_one_up)
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setCompoundDrawablePadding(CommonUtils.dpToPx(context, 4f))
                                    }
                                    "-1" -> {
                                        val df = DecimalFormat("########0.0")
                                        df.roundingMode = RoundingMode.FLOOR
                                        // The same formatting as the rise case, but with a
                                        // green-toned colour and a down arrow.
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).text = df.format(newestData.differ.toDouble()).toString() + " mmol/L"
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setTextColor(Color.parseColor("#73E730"))
                                        val drawableLeft = resources.getDrawable(R.mipmap.three_in_one_down)
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setCompoundDrawablePadding(CommonUtils.dpToPx(context, 4f))
                                    }
                                    "0" -> {
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).text = "无变化"
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setTextColor(Color.parseColor("#31D9E9"))
                                        // The arrow is cleared explicitly because an earlier rise
                                        // or fall update would otherwise leave its icon on the
                                        // view.
                                        requireView().findViewById<TextView>(ViewIds.three_on_one_bg_differ).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroyView() {
        // Removes every bus subscription registered under this fragment before the view is torn
        // down. This pairs with initRxBusEvent, so subscriptions do not pile up when the view is
        // recreated.
        RxBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Dispatches on the clicked view's id. A null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_buy -> {
            }
            R.id.tv_blood_sugar_value_tip -> {
            }
            R.id.add_image -> {
                // Uses the current context. If the fragment is detached and the context is null,
                // nothing is started.
                val ctx = context
                if (ctx != null) {
                    val intent = Intent(ctx, AddRecordBloodSugarActivity()::class.java)
                    // Passes sourceType 1 to the add-record screen.
                    intent.putExtra("sourceType", 1)
                    startActivity(intent)
                }
            }
            R.id.tv_measure_mode_1 -> {
                val hostActivity = activity
                if (hostActivity != null) {
                    // Opens the measuring screen. The mode is passed as the string extra
                    // "three_in_one_blood_sugar_mode".
                    val intent = Intent(hostActivity, ThreeInOneBloodSugarActivity()::class.java)
                    intent.putExtra("three_in_one_blood_sugar_mode", "three_in_one_blood_sugar_mode_1")
                    startActivity(intent)
                }

            }
        }
    }
}
