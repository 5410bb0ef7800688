/*
 * Shows blood pressure monitors in two lists, added and not added, and moves entries between them
 * when the user adds, deletes or unbinds one. initView builds one RecyclerView with a
 * ManagerAdapter for each list, fills both lists from stored flags, subscribes to device change
 * events and creates the Ixdadex BLE manager; onDestroy releases the connection and the
 * subscription. Both adapters read the activity's addedDevices and notAddedDevices directly, so
 * every move edits those lists and then notifies the adapters. Direct adds and removals also write
 * stored flags and the "deviceNumber" preference and emit ACTION_DEVICE_CHANGED. Number 2 is bound
 * in BindIxdadexActivity and reaches the added list only through that event.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellanor.common.utils.ToastUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.utils.AppUtils
import com.galmelix.dhealth.utils.LogUtils
import com.galmelix.dhealth.utils.PrefsUtils
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.ClsUtils
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.IxdadexBleManager
import com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.SimpleIxdadexBleListener
import com.galmelix.dhealth.v4.device.bloodPressure.entity.BleDevice
import com.galmelix.dhealth.v4.device.bloodPressure.event.BoeEventCallback
import com.galmelix.dhealth.v4.device.bloodPressure.event.DeviceChangeEvent
import com.galmelix.dhealth.v4.device.bloodPressure.event.EventEmitter
import com.galmelix.dhealth.v4.device.bloodPressure.view.IOSDialog
import com.galmelix.dhealth.v4.extension.lastClickTime
import com.vellanor.common.base.BaseActivity

class BPDeviceManagerActivity : BaseActivity() {
    val TAG = javaClass.name
    /**
     * Both adapters stay null until initView creates them, so the list-editing methods reach them
     * through ?. or !!.
     */
    private var mAddedAdapter: ManagerAdapter? = null
    private var mNotAddedAdapter: ManagerAdapter? = null
    private lateinit var mInflater: LayoutInflater
    /**
     * Assigned only in initData. getItemCount reads these lists, so the adapters must not be
     * queried before initData has run.
     */
    private lateinit var addedDevices: MutableList<BleDevice>
    private lateinit var notAddedDevices: MutableList<BleDevice>

    override fun getLayoutId(): Int = R.layout.blood_pressure_device_manager_act

    override fun initView() {
        AppUtils.resetStatusBar(this)

        val backView = findViewById<ImageView>(ViewIds.iv_back)
        //防止重复点击（800ms）
        backView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // A click counts only if more than 800 ms have passed since the last accepted click,
            // read and written through the lastClickTime extension. A view that is Checkable
            // always passes.
            if (curTime - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = curTime
                onBackPressed()
            }
        }
        mInflater = LayoutInflater.from(this)
        findViewById<RecyclerView>(ViewIds.rv_added).layoutManager = LinearLayoutManager(this)
        mAddedAdapter = ManagerAdapter(true)
        findViewById<RecyclerView>(ViewIds.rv_added).adapter = mAddedAdapter
        findViewById<RecyclerView>(ViewIds.rv_not_added).layoutManager = LinearLayoutManager(this)
        mNotAddedAdapter = ManagerAdapter(false)
        findViewById<RecyclerView>(ViewIds.rv_not_added).adapter = mNotAddedAdapter

        // Runs after both adapters exist, so its notifyDataSetChanged calls reach them.
        initData()

        // Lets a bind finished on another screen move number 2 into the added list while this
        // screen is open. It is unregistered in onDestroy.
        EventEmitter.subscribe("ACTION_DEVICE_CHANGED", mEventCallback)

        // confirmRemoveDevice uses this manager with !!, so unbinding relies on initView having
        // run first.
        ixdadexBleManager = IxdadexBleManager(this, SimpleIxdadexBleListener())
    }

    override fun onDestroy() {
        // The connection is closed and the callback unregistered before super.onDestroy, so no
        // event reaches this activity after it is torn down.
        ixdadexBleManager?.closeConnect(false)
        EventEmitter.unregister("ACTION_DEVICE_CHANGED", mEventCallback)
        super.onDestroy()
    }

    private fun initData() {
        addedDevices = mutableListOf()
        notAddedDevices = mutableListOf()
        // Only numbers 2 and 3 are listed. Each goes into exactly one of the two lists according
        // to its flag, so with no flags stored both appear under not added.
        var isAddMaibobo = PrefsUtils.getBoolean(this, "isAddMaibobo", false)
        var isAddIxdadex = PrefsUtils.getBoolean(this, "isAddIxdadex", false)
        var isAddBioland = PrefsUtils.getBoolean(this, "isAddBioland", false)
        if (isAddIxdadex) {
            addedDevices.add(BleDevice(2, "欧姆龙电子血压计"))
        } else {
            notAddedDevices.add(BleDevice(2, "欧姆龙电子血压计"))
        }
        if (isAddBioland) {
            addedDevices.add(BleDevice(3, "示例臂式电子血压计"))
        } else {
            notAddedDevices.add(BleDevice(3, "示例臂式电子血压计"))
        }
        mAddedAdapter?.notifyDataSetChanged()
        mNotAddedAdapter?.notifyDataSetChanged()
    }

    /**
     * isAdded selects which list this adapter reads, whether the placeholder row exists and which
     * action each row offers.
     */
    inner class ManagerAdapter(private val isAdded: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than ITEM_TYPE_DEVICE inflates the empty placeholder layout.
            if (viewType == ITEM_TYPE_DEVICE) {
                val itemView = mInflater.inflate(R.layout.item_bp_manager_device, viewGroup, false)
                return DeviceViewHolder(itemView)
            } else {
                val itemView = mInflater.inflate(R.layout.item_bp_manager_empty, viewGroup, false)
                return EmptyViewHolder(itemView)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // EmptyViewHolder has nothing to bind.
            if (holder is DeviceViewHolder) {
                bindDevice(holder, position, isAdded)
            }
        }

        /**
         * For example, an empty added list gives 1 (the placeholder row), two added devices give
         * 2, and an empty not-added list gives 0 with no placeholder.
         */
        override fun getItemCount(): Int {
            var count = 0
            if (isAdded) {
                if (addedDevices.size > 0) {
                    count += addedDevices.size
                } else {
                    count++
                }
            } else {
                if (notAddedDevices.size > 0) {
                    count += notAddedDevices.size
                }
            }
            return count
        }

        /**
         * This matches getItemCount: only the added adapter's single row over an empty list is the
         * placeholder.
         */
        override fun getItemViewType(position: Int): Int {
            if (isAdded) {
                if (position == 0 && addedDevices.size == 0) {
                    return ITEM_TYPE_EMPTY
                }
            }
            return ITEM_TYPE_DEVICE
        }

    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivDevice: ImageView = itemView.findViewById(R.id.iv_device)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvAction: TextView = itemView.findViewById(R.id.tv_action)
        var tvManagerSN: TextView = itemView.findViewById(R.id.tv_manger_sn1)

        var tvSN: TextView = itemView.findViewById(R.id.tvSN)

    }

    /**
     * A position past the end of the list is skipped without changing the holder. The click
     * listener is replaced on each bind, so it always acts on this row's current device.
     */
    private fun bindDevice(holder: DeviceViewHolder, position: Int, isAdded: Boolean) {
        if (isAdded) {
            if (position < addedDevices.size) {
                val device = addedDevices[position]
                holder.tvName.text = device.deviceName
                holder.tvAction.setSelected(true)
                // Only Ixdadex is bonded over Bluetooth, so it uses unbind wording and shows its SN
                // line.
                val flag = device.deviceNumber == 2
                if(flag) {
                    holder.tvSN.visibility = View.VISIBLE
                } else {
                    holder.tvSN.visibility = View.GONE
                }
                // INVISIBLE keeps the row's space, while GONE on tvSN removes it.
                holder.tvManagerSN.visibility = if (flag) View.VISIBLE else View.INVISIBLE
                holder.tvAction.text = if (flag) "解绑" else "删除"
                if (device.deviceNumber == 1) {
                    holder.ivDevice.setImageResource(R.mipmap.img_bp_mb)
                } else if (device.deviceNumber == 2) {
                    holder.ivDevice.setImageResource(R.mipmap.img_bp_om)
                    // The stored address has its colons removed before display, e.g. "12:34:56"
                    // becomes "123456". If the address is blank, tvSN keeps whatever text it had
                    // before.
                    var sn:String? = PrefsUtils.getString(this, "bdaNumber", "")
                    if(!sn.isNullOrBlank()) {
                        sn = sn.replace(":","")
                        holder.tvSN.text = "BDA码："+sn
                    }
                } else if (device.deviceNumber == 3) {
                    holder.ivDevice.setImageResource(R.mipmap.img_bp_boe)
                }
                val actionView = holder.tvAction
                //防止重复点击（800ms）
                actionView.setOnClickListener {
                    val curTime = System.currentTimeMillis()
                    if (curTime - actionView.lastClickTime > 800L || actionView is Checkable) {
                        actionView.lastClickTime = curTime
                        confirmRemoveDevice(device.deviceNumber)
                    }
                }
            }
        } else {
            if (position < notAddedDevices.size) {
                val device = notAddedDevices[position]
                holder.tvName.text = device.deviceName
                holder.tvAction.setSelected(false)
                holder.tvSN.visibility = View.GONE
                val flag = device.deviceNumber==2
                // Not-added rows offer binding for number 2 and adding for the others. The SN line
                // is always hidden here.
                holder.tvAction.text = if (flag) "绑定" else  "添加"
                holder.tvManagerSN.visibility = if (flag) View.VISIBLE else View.INVISIBLE
                when (device.deviceNumber) {
                    1 -> holder.ivDevice.setImageResource(R.mipmap.img_bp_mb)
                    2 -> holder.ivDevice.setImageResource(R.mipmap.img_bp_om)
                    3 -> holder.ivDevice.setImageResource(R.mipmap.img_bp_boe)
                }
                val actionView = holder.tvAction
                //防止重复点击（800ms）
                actionView.setOnClickListener {
                    val curTime = System.currentTimeMillis()
                    if (curTime - actionView.lastClickTime > 800L || actionView is Checkable) {
                        actionView.lastClickTime = curTime
                        addDevice(device.deviceNumber)
                    }
                }
            }
        }
    }

    /**
     * Only the positive button changes anything. Number 2 is unbound over Bluetooth first, while
     * numbers 1 and 3 are removed straight away.
     */
    fun confirmRemoveDevice(number: Int) {
        LogUtils.logInfoTagged(TAG, "confirmRemoveDevice,number===${number}")
        var dialog = IOSDialog(this).builder()
        if(number==2) {
            dialog.setMsg("确认要将欧姆龙电子血压计解绑吗？")
                    .setNegativeButton("取消") {}
                    .setPositiveButton("解绑") {
                        // The bonded device is looked up by the stored address. If none is found,
                        // or removeBond throws, removeDevice is not called, so the lists and
                        // stored flags stay as they were.
                        var device = ixdadexBleManager!!.findDevByAdr(PrefsUtils.getString(this, "bdaNumber", null));
                        if(device != null) {
                            try {
                                device?.also { ClsUtils.removeBond(device.javaClass, it) }
                                removeDevice(number)
                            } catch (e: Exception){
                                LogUtils.logError("unbind IXDADEX fail")
                            }
                        }
                    }
        } else {
            // Any number other than 1 gets the number 3 wording.
            dialog.setMsg("确认要将${if(number == 1) "脉搏波电子血压计" else "示例臂式电子血压计"}从我的设备中删除吗？")
                    .setNegativeButton("取消") {}
                    .setPositiveButton("删除") {
                        removeDevice(number)
                    }
        }
        dialog.show()
    }

    /**
     * Returns silently if the number is not in the added list, so a repeated removal changes
     * nothing.
     */
    private fun removeDevice(number: Int) {
        val pos = findDeviceByNumber(addedDevices, number)
        if (pos == -1) return
        val device = addedDevices.removeAt(pos)
        mAddedAdapter!!.notifyDataSetChanged()

        // This 0 is overwritten a few lines below, once the new selection is known.
        PrefsUtils.putInt2(this, "deviceNumber", 0)
        // The insert index is number − 1, clamped to the list size. For example, removing 2 while
        // the not-added list is [3]: index 1 is not above size 1, so the list becomes [3, 2].
        val notAddedPos = number - 1 //将设备放在适当位置
        var targetPos = notAddedPos
        if (notAddedPos > notAddedDevices!!.size) {
            targetPos = notAddedDevices.size
        }
        notAddedDevices.add(targetPos, device)
        mNotAddedAdapter!!.notifyDataSetChanged()
        // The last entry in the added list becomes the selected device. For example, removing 3
        // from [2, 3] stores 2; emptying the list stores 0.
        if (addedDevices.size > 0) { //更新被选中设备Number
            updateDeviceNumber(addedDevices[addedDevices.size - 1].deviceNumber)
        } else {
            updateDeviceNumber(0)
        }


        //记录本地
        when (number) {
            1 -> PrefsUtils.putBoolean2(this, "isAddMaibobo", false)
            2 -> {
                PrefsUtils.putBoolean2(this, "isAddIxdadex", false)
                // The stored BDA is cleared with the Ixdadex flag, so a later bind starts with no
                // address.
                PrefsUtils.putString2(this, "bdaNumber", "")
            }
            3 -> PrefsUtils.putBoolean2(this, "isAddBioland", false)
        }
        // Emitted after the lists and flags are updated. If the emitter delivers it back to
        // mEventCallback for number 2, the nested removeDevice finds pos −1 and returns.
        EventEmitter.emit("ACTION_DEVICE_CHANGED", DeviceChangeEvent(number, DeviceChangeEvent.TYPE_REMOVE))

        ToastUtils.show("${if(number == 2) "解绑" else "删除"}成功")
    }

    fun addDevice(number: Int) {
        // Ixdadex is not moved here. It is bound in BindIxdadexActivity, and this list moves it only
        // when the TYPE_ADD event reaches mEventCallback.
        if(number == 2) {
            startActivity(Intent(this, BindIxdadexActivity::class.java))
        } else {
            // A number that is not in the not-added list, for example one already added, does
            // nothing.
            val pos = findDeviceByNumber(notAddedDevices, number)
            if (pos == -1) return
            switchToAdded(number, pos)
            //记录本地
            when (number) {
                1 -> PrefsUtils.putBoolean2(this, "isAddMaibobo", true)
                3 -> PrefsUtils.putBoolean2(this, "isAddBioland", true)
            }
            ToastUtils.show("添加成功")
            // mEventCallback ignores numbers other than 2, so this event changes nothing on this
            // screen.
            EventEmitter.emit("ACTION_DEVICE_CHANGED", DeviceChangeEvent(number, DeviceChangeEvent.TYPE_ADD))
        }
    }

    /**
     * Uses the same clamped number − 1 index. For example, adding 2 while the added list is [3]
     * gives index 1 and the list [3, 2]. The newly added device becomes the stored selection.
     */
    private fun switchToAdded(number: Int, pos: Int) {
        val device = notAddedDevices.removeAt(pos)
        mNotAddedAdapter?.notifyDataSetChanged()
        val addPos = number - 1 //将设备放在适当位置
        var targetPos = addPos
        if (targetPos > addedDevices.size) {
            targetPos = addedDevices.size
        }
        addedDevices.add(targetPos, device)
        updateDeviceNumber(device.deviceNumber)
        mAddedAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns the index of the first matching entry, or −1 for a null list, an empty list or no
     * match.
     */
    private fun findDeviceByNumber(list: List<BleDevice>?, deviceNumber: Int): Int {
        var pos: Int = -1
        if (list == null || list.size <= 0) {
            return pos
        }
        var length = list.size
        for (i in 0 until length) {
            if (list[i].deviceNumber == deviceNumber) {
                pos = i
                break
            }
        }
        return pos
    }

    private fun updateDeviceNumber(deviceNumber: Int) {
        PrefsUtils.putInt2(this, "deviceNumber", deviceNumber)
    }

    /**
     * Handles only number 2. TYPE_ADD moves it unless it is already in the added list (pos −1).
     * This path does not write isAddIxdadex itself.
     */
    private val mEventCallback = object : BoeEventCallback<DeviceChangeEvent>() {
        override fun onEvent(event: DeviceChangeEvent) {
            if (event.deviceNumber == 2) {
                if (event.type == DeviceChangeEvent.TYPE_ADD) {
                    val pos = findDeviceByNumber(notAddedDevices, event.deviceNumber)
                    if (pos == -1) return
                    switchToAdded(event.deviceNumber, pos)
                } else if (event.type == DeviceChangeEvent.TYPE_REMOVE) {
                    removeDevice(event.deviceNumber)
                }
            }
        }

    }

    companion object {
        /**
         * View types returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val ITEM_TYPE_DEVICE = 1
        private const val ITEM_TYPE_EMPTY = 2
    }

    /**
     * Stays null until initView, and onDestroy tolerates null through ?.
     */
    private var ixdadexBleManager: IxdadexBleManager? = null
}
