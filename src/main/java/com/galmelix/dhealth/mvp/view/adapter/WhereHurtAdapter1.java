/*
 * Lists topic titles and highlights one selected row. convert sets each title, and the
 * onBindViewHolder override then restyles the row from selectedPosition. setSelectedPosition
 * changes the index and rebinds every row, so both the old and the new selection redraw.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DiseaseGuideTreeBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WhereHurtAdapter1 extends BaseQuickAdapter<DiseaseGuideTreeBean.TopicBean, BaseViewHolder> {

    private Context context;
    /**
     * Starts at 0, so the first row shows as selected before any call.
     */
    private int selectedPosition = 0;

    public WhereHurtAdapter1(Context mContext) {
        super(R.layout.item_where_hurt_sym_1);
        this.context = mContext;
    }

    public void setSelectedPosition(int currPosition) {
        selectedPosition = currPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // super runs first so convert has already set the title. The selected row then gets a
        // white background, white text and the solid blue shape; every other row gets health_BG,
        // text_hurt_btn and the outlined shape.
        super.onBindViewHolder(holder, position);
        holder.itemView.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.health_BG));
        ((TextView) holder.itemView.findViewById(R.id.tv_sym_name_1)).setTextColor(context.getResources().getColor(position != selectedPosition ? R.color.text_hurt_btn : R.color.white));
        ((TextView) holder.itemView.findViewById(R.id.tv_sym_name_1)).setBackground(context.getResources().getDrawable(position == selectedPosition ? R.drawable.shape_rect_blue_solid_15rd : R.drawable.shape_rect_blue_stroke_15rd));
    }

    @Override
    protected void convert(BaseViewHolder helper, final DiseaseGuideTreeBean.TopicBean item) {
        helper.setText(R.id.tv_sym_name_1, item.getTitle());
    }
}
