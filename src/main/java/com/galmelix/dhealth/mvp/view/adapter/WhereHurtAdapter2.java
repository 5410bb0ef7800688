/*
 * Lists second-level topics under a chosen parent and highlights one selected row. Titles are
 * prefixed with parentName unless the topic's second marker is "star-red". The onBindViewHolder
 * override recolours the row at selectedPosition after convert has set its text.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DiseaseGuideTreeBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WhereHurtAdapter2 extends BaseQuickAdapter<DiseaseGuideTreeBean.TopicBean, BaseViewHolder> {
    private Context context;
    private int selectedPosition = 0;

    private String parentName = "";

    public WhereHurtAdapter2(Context mContext) {
        super(R.layout.item_where_hurt_sym_2);
        this.context = mContext;
    }

    public void setSelectedPosition(int currPosition) {
        selectedPosition = currPosition;
        notifyDataSetChanged();
    }

    /**
     * This does not rebind rows, so it must be set before data is loaded or the selection changes.
     * Otherwise rows already shown keep the old prefix.
     */
    public void setParentName(String mParentName) {
        parentName = mParentName;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.health_BG));
        ((TextView) holder.itemView.findViewById(R.id.tv_sym_name_2)).setTextColor(context.getResources().getColor(position != selectedPosition ? R.color.three_three : R.color.text_hurt_sym));
    }

    @Override
    protected void convert(BaseViewHolder helper, final DiseaseGuideTreeBean.TopicBean item) {
        String name = item.getTitle();

        // Only the second marker is checked, and a topic with fewer than two markers is always
        // prefixed. Example: parentName "A" and title "B" with no "star-red" at index 1 give "AB".
        if (item.getMakers().size() > 1 && item.getMakers().get(1).equals("star-red")) {
            // items marked "star-red" keep their own title
        } else {
            name = parentName + name;
        }

        helper.setText(R.id.tv_sym_name_2, name);
    }
}
