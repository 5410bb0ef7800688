/*
 * RecyclerView adapter that shows scale models, each with an icon resource and a name, and
 * forwards row taps to one optional listener. The list given to the constructor is kept by
 * reference. onBindViewHolder reads it by position and getItemCount returns its size, so changes
 * to it show once the adapter is notified.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.v4.device.bodyfatscale.entity.BodyDeviceEntity;

import java.util.List;

/**
 * The scale models of the device list; a tap reports the row.
 */
public class BodyDeviceAdapter extends RecyclerView.Adapter<BodyDeviceAdapter.Holder> {
    private final Context context;
    private final List<BodyDeviceEntity> list;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BodyDeviceAdapter(Context context, List<BodyDeviceEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached (false), as RecyclerView attaches the row
        // itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_body_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BodyDeviceEntity entity = list.get(position);
        holder.icon.setImageResource(entity.getDeviceIcon());
        holder.name.setText(entity.getDeviceName());
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The holder's position is read at tap time, not at bind time, so a row that moved
                // since binding reports its present index; it is NO_POSITION (-1) while the row is
                // being removed.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_device_icon);
            name = itemView.findViewById(R.id.tv_device_name);
        }
    }
}
