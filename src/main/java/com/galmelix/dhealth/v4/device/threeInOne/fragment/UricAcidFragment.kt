/*
 * Shows the newest uric acid reading for the "3n1" source and offers a detail screen and an
 * add-record screen. initView wires four clickable views to onClick and subscribes to the
 * "three_in_one_update_UA" bus tag. Each resume, and each time the page becomes visible,
 * getNewestUAData requests the latest value and fills in the date, value, status tag and change
 * row. The bus callback only raises needRefresh, and each fetch started from resume or visibility
 * lowers it again. onDestroyView releases the bus subscription.
 */
package com.galmelix.dhealth.v4.device.threeInOne.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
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
import com.galmelix.dhealth.v4.device.threeInOne.activity.ThreeInOneUricAcidActivity
import com.galmelix.dhealth.v4.entity.HealthDataEntity
import com.galmelix.dhealth.v4.extension.singleClick
import com.vellanor.common.base.BaseFragment2
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver
import java.math.RoundingMode
import java.text.DecimalFormat

class UricAcidFragment : BaseFragment2(), View.OnClickListener {

    /**
     * Raised by the "three_in_one_update_UA" event and cleared after every fetch started from
     * onResume or setUserVisibleHint.
     */
    private var needRefresh = false

    private var url = ""
    private var userId = ""
    private var uricAcidExplainDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.three_in_one_uric_acid_fragment
    }

    override fun initView() {
        // Every registered view routes to onClick in this fragment, which switches on the view id.
        requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).singleClick(this)
        requireView().findViewById<TextView>(ViewIds.tv_jump_ua).singleClick(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_buy).singleClick(this)
        requireView().findViewById<ImageView>(ViewIds.add_image).singleClick(this)
        // Subscribes using this fragment as the key that onDestroyView later unregisters.
        initRxBusEvent()
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // Refetches on each resume so a record added elsewhere appears on return.
        getNewestUAData()
        needRefresh = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Also fetches when the page becomes visible; if resume and visibility happen close
            // together, two requests run and the later response wins.
            getNewestUAData()
            needRefresh = false
        }
    }

    private fun initRxBusEvent() {
        RxBus.getDefault().subscribe(this, "three_in_one_update_UA", object : RxBus.Callback<String>() {
            override fun onEvent(t: String?) {
                // The String argument is not used; the event starts no request by itself.
                needRefresh = true
            }
        })
    }

    private fun getNewestUAData() {
        // Requests the newest "uricAcid" attribute of source "3n1". When the response or its data
        // is null, the else branch shows placeholders.
        HealthDataManager.getService().getNewestAttributeValue("uricAcid", "3n1")
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : DefaultObserver<BasicResponse<HealthDataEntity>>() {
                override fun onSuccess(t: BasicResponse<HealthDataEntity>?) {
                    if (t != null && t.data != null) {
                        val data = t.data!!
                        // A missing date or value is shown as "--" rather than keeping the old
                        // text.
                        requireView().findViewById<TextView>(ViewIds.uric_acid_tv_date).text = data.inputTime ?: "--"
                        requireView().findViewById<TextView>(ViewIds.uric_acid_tv_value).text = data.value ?: "--"
                        // Codes "0", "1" and "4" set the tag text, background and visibility. Any
                        // other code leaves the tag unchanged from the previous fetch.
                        data.status?.let {
                            when (it) {
                                "0" -> { //正常
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).text = "正常"
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).setBackgroundResource(R.drawable.three_normal_small_bg)
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).visibility = View.VISIBLE
                                }
                                "1" -> { //偏高
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).text = "偏高"
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).setBackgroundResource(R.drawable.three_high_small_bg)
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).visibility = View.VISIBLE
                                }
                                "4" -> { //偏低
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).text = "偏低"
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).setBackgroundResource(R.drawable.three_low_small_bg)
                                    requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).visibility = View.VISIBLE
                                }
                            }

                            // An empty or null change hides the comparison row without collapsing
                            // it.
                            if (data.change.isNullOrEmpty()) {
                                requireView().findViewById<LinearLayout>(ViewIds.ll_bg_compare).visibility = View.INVISIBLE
                            } else {
                                when (data.change) {
                                    "1" -> {
                                        // Without decimal places and with FLOOR, the difference is
                                        // cut down to a whole number: 45.9 shows "45 mmol/L", 0.7
                                        // shows "0 mmol/L", and -0.2 shows "-1 mmol/L" because
                                        // FLOOR rounds toward negative infinity.
                                        val format = DecimalFormat("########0")
                                        format.roundingMode = RoundingMode.FLOOR
                                        // differ must parse as a double whenever change is "1" or
                                        // "-1".
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).text = "${format.format(data.differ.toDouble())} mmol/L"
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).setTextColor(Color.parseColor("#F76B59"))
                                        // The up arrow goes on the left of the number, with 4 dp
                                        // of padding.
                                        val levelDrawable: Drawable = resources.getDrawable(R.mipmap.three_in_one_up)
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).setCompoundDrawablesWithIntrinsicBounds(levelDrawable, null, null, null)
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).compoundDrawablePadding = CommonUtils.dpToPx(context, 4f)
                                    }
                                    "-1" -> {
                                        // Matches the "1" branch in format and rounding, and
                                        // differs only in text color and arrow.
                                        val format = DecimalFormat("########0")
                                        format.roundingMode = RoundingMode.FLOOR
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).text = "${format.format(data.differ.toDouble())} mmol/L"
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).setTextColor(Color.parseColor("#73E730"))
                                        val levelDrawable: Drawable = resources.getDrawable(R.mipmap.three_in_one_down)
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).setCompoundDrawablesWithIntrinsicBounds(levelDrawable, null, null, null)
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).compoundDrawablePadding = CommonUtils.dpToPx(context, 4f)
                                    }
                                    "0" -> {
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).text = "无变化"
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).setTextColor(Color.parseColor("#31D9E9"))
                                        // Removing the drawables clears an arrow that an earlier
                                        // up or down result may have left.
                                        requireView().findViewById<TextView>(ViewIds.three_in_one_bg_differ).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                                    }
                                }
                                // Any non-empty change makes the row visible, including
                                // unrecognized values, which keep the row's previous text and
                                // style.
                                requireView().findViewById<LinearLayout>(ViewIds.ll_bg_compare).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // The date and value are reset here. The tag is hidden with GONE, and the
                        // comparison row is hidden but keeps its space.
                        requireView().findViewById<TextView>(ViewIds.uric_acid_tv_date).text = "--"
                        requireView().findViewById<TextView>(ViewIds.uric_acid_tv_value).text = "--"
                        requireView().findViewById<TextView>(ViewIds.tv_uric_acid_value_tip).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(ViewIds.ll_bg_compare).visibility = View.INVISIBLE
                    }
                }
            })
    }

    override fun onDestroyView() {
        // Releases the subscription registered in initRxBusEvent before the view goes away.
        RxBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The status tag and the buy row are clickable but have no action.
            R.id.tv_uric_acid_value_tip -> {
            }
            R.id.tv_jump_ua -> {
                activity?.let {
                    // Opens the uric acid detail screen without extras.
                    val intent = Intent(it, ThreeInOneUricAcidActivity()::class.java)
                    it.startActivity(intent)
                }
            }
            R.id.ll_buy -> {
            }
            R.id.add_image -> {
                activity?.let {
                    val intentAdd = Intent(it, AddRecordBloodSugarActivity()::class.java)
                    // Passes sourceType 2, where CholesterolFragment passes 3 to the same
                    // add-record screen.
                    intentAdd.putExtra("sourceType", 2)
                    startActivity(intentAdd)
                }
            }
        }
    }
}
