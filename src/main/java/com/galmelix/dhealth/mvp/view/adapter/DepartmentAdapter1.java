/*
 * Renders a department list with one row marked as selected. convert fills in the name and loads
 * the department image with Glide, using the Context given to the constructor. onBindViewHolder
 * lets the base adapter run convert first, then restyles the row: the selected row gets a white
 * background with bold three_three text, and the others get health_BG with normal six_six text.
 * The selected row is held in selectedPosition and changed only through setSelectedPosition.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DepartmentAdapter1 extends BaseQuickAdapter<DepartmentBean, BaseViewHolder> {


    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition = 0;
    private Context context;

    public DepartmentAdapter1(Context mContext) {
        super(R.layout.item_department_disease);
        context = mContext;
    }

    /**
     * Rebinds every row, so the old selection loses its styling and the new one gains it.
     */
    public void setSelectedPosition(int currPosition) {
        selectedPosition = currPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, DepartmentBean item) {
        helper.setText(R.id.tv_depart, item.getName());
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).

                load(item.getImage());
        // DiskCacheStrategy.ALL keeps both the source data and the decoded image on disk.
        requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
        requestBuilder.into((ImageView) helper.itemView.findViewById(R.id.iv_dept_icon));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Every branch sets background, text colour and typeface explicitly, so a reused view
        // never keeps the previous row's selection style.
        holder.itemView.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.health_BG));
        ((TextView)holder.itemView.findViewById(R.id.tv_depart)).setTextColor(position == selectedPosition ? context.getResources().getColor(R.color.three_three) : context.getResources().getColor(R.color.six_six));
        ((TextView)holder.itemView.findViewById(R.id.tv_depart)).setTypeface(position == selectedPosition ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
    }
}
