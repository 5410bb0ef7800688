/*
 * Lists body-fat scales, here a single entry, and sends a tap to the bind or unbind screen
 * depending on a flag in the "bodyfat_sp" preferences. initView registers six RxBus subscriptions
 * before building the list, and each of them opens BodyFatSettingActivity and closes this screen.
 * initData must run before any item click, because checkUser reads the preferences it loads. The
 * subscriptions are tied to this instance and removed in onDestroy.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.rxbus.RxBus
import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.utils.ActivityUtils
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.v4.device.bodyfatscale.adapter.BodyDeviceAdapter
import com.galmelix.dhealth.v4.device.bodyfatscale.entity.BodyDeviceEntity
import com.galmelix.dhealth.v4.extension.lastClickTime
import com.vellanor.common.base.BaseActivity

class BodyFatDeviceListActivity : BaseActivity() {
    /**
     * Index of the only list entry added in initView, so position 0 is the only position that can
     * match.
     */
    private var POS_BOE_DEVICE: Int = 0
    private val REQUEST_CODE_SCAN = 111
    /**
     * Assigned in initData. checkUser reads it with !!, so it must be set before the first item
     * click.
     */
    private var sp: SharedPreferences? = null
    private var isLogin: Boolean = false
    private var userId: String? = null
    private val POS_INBODY_DEVICE = 5

    override fun getLayoutId(): Int {
        return R.layout.activity_body_device_list
    }

    override fun initView() {
        AppUtils.resetStatusBar(this)
        initRxBusEvent()
        initData()

        val rvDeviceList = findViewById<RecyclerView>(ViewIds.rv_body_device_list)
        rvDeviceList.layoutManager = LinearLayoutManager(this)
        val list = ArrayList<BodyDeviceEntity>()


        val entity3 = BodyDeviceEntity()
        entity3.setDeviceIcon(R.mipmap.boe_scale_big_icon)
        entity3.setDeviceName("Acme智能体脂秤（悦享版）")
        list.add(entity3)

        val adapter = BodyDeviceAdapter(this, list)
        rvDeviceList.adapter = adapter
        // Only position 0 reacts. With one entry in the list, that is every tap.
        adapter.setOnItemClickListener { view, position ->
            if (position == POS_BOE_DEVICE) {
                checkUser(position)
            }
        }
        // ignore repeated taps within 800 ms
        val ivBack: View = findViewById<ImageView>(ViewIds.iv_back)
        ivBack.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // Example: a tap at 1500 ms after one at 1000 ms gives 500, which is not over 800, so
            // it is ignored. A Checkable view skips the time check entirely.
            if (curTime - ivBack.lastClickTime > 800L || ivBack is Checkable) {
                ivBack.lastClickTime = curTime
                finish()
            }
        }
    }

    private fun initData() {
        sp = getSharedPreferences("bodyfat_sp", Context.MODE_PRIVATE)
    }


    private fun initRxBusEvent() {
        // All six tags do the same thing and ignore the string payload. Any one of them replaces
        // this screen with the settings screen.
        RxBus.getDefault()
            .subscribe(
                this,
                "message_update_inbody_state",
                object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        ActivityUtils.startActivity(this@BodyFatDeviceListActivity, BodyFatSettingActivity::class.java)
                        finish()
                    }
                })
        RxBus.getDefault()
            .subscribe(
                this,
                "message_update_s7_state",
                object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        ActivityUtils.startActivity(this@BodyFatDeviceListActivity, BodyFatSettingActivity::class.java)
                        finish()
                    }
                })

        RxBus.getDefault()
            .subscribe(
                this,
                "message_update_s5_state",
                object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        ActivityUtils.startActivity(this@BodyFatDeviceListActivity, BodyFatSettingActivity::class.java)
                        finish()
                    }
                })


        RxBus.getDefault()
            .subscribe(
                this,
                "message_update_boe_one_state",
                object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        ActivityUtils.startActivity(this@BodyFatDeviceListActivity, BodyFatSettingActivity::class.java)
                        finish()
                    }
                })
        RxBus.getDefault()
            .subscribe(
                this,
                "message_update_boe_two_state",
                object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        ActivityUtils.startActivity(this@BodyFatDeviceListActivity, BodyFatSettingActivity::class.java)
                        finish()
                    }
                })
        RxBus.getDefault()
            .subscribe(
                this,
                "message_update_boe_three_state",
                object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        ActivityUtils.startActivity(this@BodyFatDeviceListActivity, BodyFatSettingActivity::class.java)
                        finish()
                    }
                })
    }

    private fun checkUser(position: Int) {
        if (position == POS_BOE_DEVICE) {
            // The "is_boe_one_add" flag decides whether the user goes to unbind or bind. Both
            // intents carry the same "boe_type_one" type extra.
            val isBoeSAdded = sp!!.getBoolean("is_boe_one_add", false)
            if (isBoeSAdded) {
                val intent = Intent(this, BoeUnbindActivity::class.java)
                intent.putExtra("type", "boe_type_one")
                startActivity(intent)
            } else {
                val intent = Intent(this, BoeBindActivity::class.java)
                intent.putExtra("type", "boe_type_one")
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering this subscriber removes all six subscriptions made in initRxBusEvent.
        RxBus.getDefault().unregister(this)
    }
}
