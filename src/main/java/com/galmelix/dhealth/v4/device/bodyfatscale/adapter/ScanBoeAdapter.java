/*
 * Lists scan results by name and address. The adapter owns its list and callers fill it through
 * getDataList and then notify. Tapping a row stores the binding in "bodyfat_sp" under keys built
 * from the type suffix, stops the scan, posts an RxBus message for that suffix and finishes the
 * host activity.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.rxbus.RxBus;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scales found by a scan. Tapping one binds it for the given type ("boe_type_one" keeps its
 * address under "boe_mac_one" and marks "is_boe_one_add") and closes the scan screen.
 */
public class ScanBoeAdapter extends RecyclerView.Adapter<ScanBoeAdapter.Holder> {
    private final Activity activity;
    private final String type;
    /**
     * Starts empty and is filled only from outside, through getDataList.
     */
    private final List<app.model.device.ScanDeviceInfo> dataList = new ArrayList<>();

    public ScanBoeAdapter(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Returns the live list, not a copy; anything added through it shows only after a notify call.
     */
    public List<app.model.device.ScanDeviceInfo> getDataList() {
        return dataList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_scan_boe, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        app.model.device.ScanDeviceInfo device = dataList.get(position);
        holder.name.setText(device.getName());
        holder.mac.setText(device.getMac());
        // The click captures the device bound at this position, so the tap binds that scan result.
        holder.itemView.setOnClickListener(v -> bind(device));
    }

    private void bind(app.model.device.ScanDeviceInfo device) {
        // Same rule as the unbind screen: "boe_type_one" becomes "one", and a null type also gives
        // "one", so both screens use the same keys.
        String suffix = type == null ? "one" : type.replace("boe_type_", "");
        SharedPreferences.Editor editor = activity.getSharedPreferences("bodyfat_sp", Context.MODE_PRIVATE).edit();
        editor.putString("boe_mac_" + suffix, device.getMac());
        editor.putBoolean("is_boe_" + suffix + "_add", true);
        editor.putBoolean("is_boe_" + suffix + "_checked", true);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // screens that read the keys after the post below see the new values.
        editor.apply();
        // The scan is stopped once a device is chosen, before the state message goes out.
        app.core.DeviceManager.getInstance().stopScan();
        // the scale screens (home, device list) follow this message, as after the home's own search
        RxBus.getDefault().post("message_update_boe_" + suffix + "_state", "message_update_boe_" + suffix + "_state");
        // Each tap binds one device and closes the scan screen.
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mac;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_device_name);
            mac = itemView.findViewById(R.id.tv_device_mac);
        }
    }
}
