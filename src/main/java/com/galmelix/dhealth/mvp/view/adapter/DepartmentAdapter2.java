/*
 * Renders a list of DepartmentBean2 departments with one row marked as selected. convert sets the
 * name and loads the image with Glide through the Context passed in at construction.
 * onBindViewHolder runs the base binding first and then applies the selection style: the selected
 * row gets a white background with bold three_three text, and every other row gets health_BG with
 * normal six_six text. The highlighted row is stored in selectedPosition and moved with
 * setSelectedPosition.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentBean2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DepartmentAdapter2 extends BaseQuickAdapter<DepartmentBean2, BaseViewHolder> {


    /**
     * Defaults to 0, so the first row appears selected until a choice is made.
     */
    private int selectedPosition = 0;
    private Context context;

    public DepartmentAdapter2(Context mContext) {
        super(R.layout.item_department_disease);
        context = mContext;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so both the old and the new selection are restyled.
     */
    public void setSelectedPosition(int currPosition) {
        selectedPosition = currPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, DepartmentBean2 item) {
        helper.setText(R.id.tv_depart, item.getName());
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).

                load(item.getImage());
        // DiskCacheStrategy.ALL caches both the original data and the decoded result on disk.
        requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
        requestBuilder.into((ImageView) helper.itemView.findViewById(R.id.iv_dept_icon));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Both outcomes of each check are applied on every bind, so recycled views drop any stale
        // highlight.
        holder.itemView.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.health_BG));
        ((TextView)holder.itemView.findViewById(R.id.tv_depart)).setTextColor(position == selectedPosition ? context.getResources().getColor(R.color.three_three) : context.getResources().getColor(R.color.six_six));
        ((TextView)holder.itemView.findViewById(R.id.tv_depart)).setTypeface(position == selectedPosition ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
    }
}
