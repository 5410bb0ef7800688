/*
 * Lists the blood pressure devices the user has added, marks the one in use and lets the user
 * switch to another. initData builds the rows from three stored flags. The adapter shows them
 * followed by a footer, or an empty row and the footer when there are none. Tapping a device
 * stores its number under "deviceNumber" and emits a switch event. While the screen lives it
 * listens on "ACTION_DEVICE_CHANGED" for add and remove events. The stored "deviceNumber" decides
 * which row is in use, and mUsingPos caches that row's position.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.ActivityUtils;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.LogUtils;
import com.galmelix.dhealth.utils.PrefsUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.galmelix.dhealth.v4.device.bloodPressure.entity.BleDevice;
import com.galmelix.dhealth.v4.device.bloodPressure.event.BoeEventCallback;
import com.galmelix.dhealth.v4.device.bloodPressure.event.DeviceChangeEvent;
import com.galmelix.dhealth.v4.device.bloodPressure.event.EventEmitter;
import com.vellanor.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BPSettingActivity extends BaseActivity {

    private static final String TAG = "BPSettingActivity";
    /**
     * Payload for notifyItemChanged. It makes onBindViewHolder refresh only the in-use marker
     * through updateUsing instead of rebinding the whole row.
     */
    private static final int UPDATE_USING = 1;

    /**
     * Adapter position of the in-use row, set whenever a row binds as in use. It is 0 before any
     * row matches and -1 after the last device is removed.
     */
    private int mUsingPos;
    /**
     * Device rows in display order. Adapter position i shows mDevices.get(i), because device rows
     * come before the footer.
     */
    private List<BleDevice> mDevices;
    private SettingAdapter mAdapter;
    private LayoutInflater mInflater;

    private BoeEventCallback<DeviceChangeEvent> mCallback = new BoeEventCallback<DeviceChangeEvent>() {
        @Override
        public void onEvent(DeviceChangeEvent event) {
            LogUtils.logInfoTagged(TAG, "onEvent, type:" + event.getType() + ", number:" + event.getDeviceNumber() + ", usingPos:" + mUsingPos);
            // TYPE_SWITCH events, including the ones this screen emits itself, match neither
            // branch and are ignored.
            if (event.getType() == DeviceChangeEvent.TYPE_ADD) {
                int oldSize = mDevices.size();
                BleDevice device = new BleDevice(event.getDeviceNumber());
                // Only device 2 carries a serial. Here it is read with a null default, while
                // initData uses "".
                if (event.getDeviceNumber() == 2) {
                    device.setSn(PrefsUtils.getString(BPSettingActivity.this, "bdaNumber", null));
                }
                mDevices.add(device);
                // Going from zero devices to one replaces the empty row at position 0 with a
                // device row, so a full refresh is needed. Otherwise the row is inserted at the
                // end, ahead of the footer. For example, with two devices the new one lands at
                // index 2 and the footer moves from 2 to 3.
                if (oldSize == 0) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Refreshes the marker on the current in-use row. updateUsing re-reads the
                    // stored device number, so the marker follows any change to it.
                    if (mUsingPos >= 0) {
                        mAdapter.notifyItemChanged(mUsingPos, UPDATE_USING);
                    }

                    mAdapter.notifyItemInserted(mDevices.size() - 1);
                }
            } else if (event.getType() == DeviceChangeEvent.TYPE_REMOVE) {
                // Finds the first row with the event's device number. If none matches, removePos
                // stays -1 and nothing changes.
                int removePos = -1;
                for (int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i).getDeviceNumber() == event.getDeviceNumber()) {
                        removePos = i;
                        break;
                    }
                }

                if (removePos > -1) {
                    mDevices.remove(removePos);
                    if (mDevices.size() > 0) {
                        // Rows after removePos shift down by one, so mUsingPos may point at the
                        // wrong row. Every remaining row is refreshed so updateUsing recomputes
                        // it. For example, removing row 0 of devices 1, 2, 3 with device 3 in use
                        // moves it from position 2 to 1.
                        mAdapter.notifyItemRemoved(removePos);
                        for (int i = 0; i < mDevices.size(); i++) {
                            mAdapter.notifyItemChanged(i, UPDATE_USING);
                        }
                    } else {
                        // With no devices left, the list falls back to the empty row plus footer,
                        // and no row is in use.
                        mUsingPos = -1;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the subscribe in initView. Without it the static emitter would keep this
        // callback, and through it this activity, after destroy.
        EventEmitter.unregister("ACTION_DEVICE_CHANGED", mCallback);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blood_pressure_setting_act;
    }

    @Override
    protected void initView() {
        AppUtils.resetStatusBar(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BPSettingActivity.this.finish();
            }
        });

        mInflater = LayoutInflater.from(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // mAdapter must exist before initData, which ends with notifyDataSetChanged on it.
        mAdapter = new SettingAdapter();
        recyclerView.setAdapter(mAdapter);

        initData();
        EventEmitter.subscribe("ACTION_DEVICE_CHANGED", mCallback);
    }

    /**
     * Rebuilds the rows from three stored flags in the fixed order 1, 2, 3. After a restart, rows
     * are therefore ordered by device number, while live additions go at the end.
     */
    private void initData() {
        boolean isShowM = PrefsUtils.getBoolean(this, "isAddMaibobo", false);
        boolean isShowOm = PrefsUtils.getBoolean(this, "isAddIxdadex", false);
        boolean isShowBid = PrefsUtils.getBoolean(this, "isAddBioland", false);
        mDevices = new ArrayList<>();
        if (isShowM) {
            mDevices.add(new BleDevice(1, "脉搏波电子血压计"));
        }
        if (isShowOm) {
            BleDevice deviceModel = new BleDevice(2, "欧姆龙电子血压计");
            String bdaNumber = PrefsUtils.getString(this, "bdaNumber", "");
            deviceModel.setSn(bdaNumber);
            mDevices.add(deviceModel);
        }
        if (isShowBid) {
            mDevices.add(new BleDevice(3, "示例臂式电子血压计"));
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Full bind of a device row. It sets the image and name, shows the serial only for device 2,
     * and sets the in-use marker. It also attaches the click listener that switches devices.
     */
    private void bindDeviceData(final DeviceViewHolder holder, int pos) {
        LogUtils.logInfoTagged(TAG, "bindDeviceData, position:" + pos + ", curDevice:" + PrefsUtils.getInt(this, "deviceNumber", 0));
        // Guards against positions past the list, such as the footer index.
        if (mDevices != null && pos < mDevices.size()) {
            final BleDevice device = mDevices.get(pos);

            holder.tvName.setText(device.getDeviceName());

            if (device.getDeviceNumber() == 1) {
                holder.ivDevice.setImageResource(R.mipmap.img_bp_mb);
                holder.tvSN.setVisibility(View.GONE);
                holder.tvCode.setVisibility(View.GONE);
            } else if (device.getDeviceNumber() == 2) {
                holder.ivDevice.setImageResource(R.mipmap.img_bp_om);
                holder.tvCode.setVisibility(View.VISIBLE);
                holder.tvSN.setVisibility(View.VISIBLE);
                String sn = device.getSn();
                // Colons are removed for display, so "AA:BB:CC" shows as "AABBCC".
                if (!TextUtil.isNullOrEmpty(sn) && sn.contains(":")) {
                    sn = sn.replace(":", "");
                }
                holder.tvSN.setText("BDA码:" + sn);
            } else if (device.getDeviceNumber() == 3) {
                holder.ivDevice.setImageResource(R.mipmap.img_bp_boe);
                holder.tvSN.setVisibility(View.GONE);
                holder.tvCode.setVisibility(View.GONE);
            }

            // The stored number defaults to 0, which matches none of devices 1 to 3, so no row is
            // marked until one is chosen.
            if (device.getDeviceNumber() == PrefsUtils.getInt(this, "deviceNumber", 0)) {
                LogUtils.logInfoTagged(TAG, "is using, deviceNumber:" + device.getDeviceNumber() + ", position:" + pos);
                // Binding records this position, so mUsingPos follows whichever row last bound as
                // in use.
                mUsingPos = pos;
                holder.rbUsing.setSelected(true);
                holder.tvAction.setVisibility(View.VISIBLE);
            } else {
                holder.rbUsing.setSelected(false);
                holder.tvAction.setVisibility(View.GONE);
            }

            // pos is captured at bind time and is used only for logging. The refresh below asks
            // the holder for its current position instead.
            holder.itemView.setOnClickListener(v -> {
                LogUtils.logInfoTagged(TAG, "itemClick, position:" + pos);

                // Tapping the row already in use does nothing.
                if (device.getDeviceNumber() != PrefsUtils.getInt(this, "deviceNumber", 0)) {
                    LogUtils.logInfoTagged(TAG, "not check");

                    // The preference is written before the two refreshes so both compare against
                    // the new number. The old row's marker turns off, and the tapped row turns on
                    // and updates mUsingPos.
                    PrefsUtils.putInt2(this, "deviceNumber", device.getDeviceNumber());

                    mAdapter.notifyItemChanged(mUsingPos, UPDATE_USING);
                    mAdapter.notifyItemChanged(holder.getAdapterPosition(), UPDATE_USING);
                    // Tells other subscribers of the tag about the switch. This screen's own
                    // callback ignores TYPE_SWITCH.
                    EventEmitter.emit("ACTION_DEVICE_CHANGED", new DeviceChangeEvent(device.getDeviceNumber(), DeviceChangeEvent.TYPE_SWITCH));
                }
            });
        }
    }

    /**
     * Partial bind for UPDATE_USING, changing only the marker and action text. Rows not in use
     * leave mUsingPos alone.
     */
    private void updateUsing(final DeviceViewHolder holder, int position) {
        LogUtils.logInfoTagged(TAG, "updateUsing, position:" + position);
        if (mDevices != null && position < mDevices.size()) {
            final BleDevice device = mDevices.get(position);
            if (device.getDeviceNumber() == PrefsUtils.getInt(this, "deviceNumber", 0)) {
                holder.rbUsing.setSelected(true);
                holder.tvAction.setVisibility(View.VISIBLE);
                mUsingPos = position;
            } else {
                holder.rbUsing.setSelected(false);
                holder.tvAction.setVisibility(View.GONE);
            }
        }
    }

    private void bindFooter(FooterViewHolder holder) {
        holder.settingView.setOnClickListener(v -> ActivityUtils.startActivity(this, BPDeviceManagerActivity.class));
        holder.buyView.setOnClickListener(v -> {});
        holder.helpView.setOnClickListener(v -> ActivityUtils.startActivity(this, BPHelpActivity.class));
    }

    /**
     * Positions 0 to n-1 hold the device rows and position n holds the footer. With no devices,
     * position 0 is the empty row and position 1 is the footer.
     */
    private class SettingAdapter extends RecyclerView.Adapter {

        private final int TYPE_EMPTY = 1;
        private final int TYPE_DEVICE = 2;
        private final int TYPE_FOOTER = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                return new EmptyViewHolder(mInflater.inflate(R.layout.item_bp_setting_empty, parent, false));
            } else if (viewType == TYPE_DEVICE) {
                return new DeviceViewHolder(mInflater.inflate(R.layout.item_bp_setting_device, parent, false));
            } else {
                return new FooterViewHolder(mInflater.inflate(R.layout.item_bp_setting_footer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DeviceViewHolder) {
                bindDeviceData((DeviceViewHolder) holder, position);
            } else if (holder instanceof FooterViewHolder) {
                bindFooter((FooterViewHolder) holder);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // Empty payloads mean a full rebind. Otherwise only the first payload is read, and
            // only device rows react to it.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (holder instanceof DeviceViewHolder) {
                    Integer flag = (Integer) payloads.get(0);
                    if (flag == UPDATE_USING) {
                        updateUsing((DeviceViewHolder) holder, position);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // +1 footer +1 empty
            int size = 1;
            // The count is the number of devices plus one footer, or 2 when there are none. For
            // example, three devices give 4.
            if (mDevices == null || mDevices.size() == 0) {
                size++;
            } else {
                size += mDevices.size();
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is a device row unless the list is empty. The last position is always the
            // footer.
            if (position == 0) {
                if (mDevices == null || mDevices.size() == 0) {
                    return TYPE_EMPTY;
                }
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }

            return TYPE_DEVICE;
        }
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * An ImageView whose selected state shows the in-use marker.
         */
        ImageView rbUsing;
        TextView tvName;
        ImageView ivDevice;
        TextView tvCode;
        TextView tvAction;
        TextView tvSN;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            rbUsing = itemView.findViewById(R.id.rb_using);
            tvName = itemView.findViewById(R.id.tv_name);
            ivDevice = itemView.findViewById(R.id.iv_device);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvSN = itemView.findViewById(R.id.tv_sn);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        View settingView;
        View buyView;
        View helpView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // Found under the tv_title id. In bindFooter it opens the device manager screen.
            settingView = itemView.findViewById(R.id.tv_title);
            buyView = itemView.findViewById(R.id.tv_buy);
            helpView = itemView.findViewById(R.id.tv_help);
        }
    }
}
