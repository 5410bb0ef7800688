/*
 * Binds scale indicator rows to a RecyclerView: each QNItemDataNewBean becomes one row with its
 * name, its value joined to its unit, and its evaluation. setQnData swaps the whole list and
 * redraws every row. The list may be null, which shows no rows.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;

import java.util.List;

/**
 * Rows of the scale result: name, value with unit, evaluation.
 */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.Holder> {
    private final Context context;
    private List<QNItemDataNewBean> list;

    public IndicatorAdapter(Context context, List<QNItemDataNewBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setQnData(List<QNItemDataNewBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_indicator, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        QNItemDataNewBean item = list.get(position);
        holder.name.setText(item.name);
        // The float and the unit are joined as text, e.g. value 21.5 with unit "%" shows "21.5%".
        holder.value.setText(item.value + item.unit);
        // A missing evaluation is cleared to empty so that a recycled row does not keep an older
        // row's text.
        holder.analysis.setText(item.analysis == null ? "" : item.analysis);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks the three text views up once per inflated row, so binding does not search the layout
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;
        final TextView analysis;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            value = itemView.findViewById(R.id.tv_value);
            analysis = itemView.findViewById(R.id.tv_analysis);
        }
    }
}
