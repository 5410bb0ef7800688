package com.galmelix.dhealth.v4.device.bodyfatscale.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
    private final List<b.a.a.g.b.d_2> dataList = new ArrayList<>();

    public ScanBoeAdapter(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    public List<b.a.a.g.b.d_2> getDataList() {
        return dataList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_scan_boe, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        b.a.a.g.b.d_2 device = dataList.get(position);
        holder.name.setText(device.c());
        holder.mac.setText(device.a());
        holder.itemView.setOnClickListener(v -> bind(device));
    }

    private void bind(b.a.a.g.b.d_2 device) {
        String suffix = type == null ? "one" : type.replace("boe_type_", "");
        SharedPreferences.Editor editor = activity.getSharedPreferences("bodyfat_sp", Context.MODE_PRIVATE).edit();
        editor.putString("boe_mac_" + suffix, device.a());
        editor.putBoolean("is_boe_" + suffix + "_add", true);
        editor.apply();
        b.a.a.a_2.e().b();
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
