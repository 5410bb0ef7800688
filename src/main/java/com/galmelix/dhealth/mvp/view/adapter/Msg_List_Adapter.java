/*
 * Renders message rows: read status sets the unread dot and the title colour, the type code picks
 * a fixed title and body text, and the date shown is the first ten characters of createTime. The
 * status and type are compared as strings.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MsgTypeListBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @类主要功能：消息列表
 */
public class Msg_List_Adapter extends BaseQuickAdapter<MsgTypeListBean.ListBean, BaseViewHolder> {

    public Msg_List_Adapter() {
        super(R.layout.message_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgTypeListBean.ListBean item) {

        ImageView iv_unread_dot = helper.getView(R.id.iv_unread_dot);
        // Status must not be null, since equals is called on it. INVISIBLE hides the dot but keeps
        // its space, so the row layout does not shift.
        if (item.getStatus().equals("0")) {//0是已读，其他是未读
            iv_unread_dot.setVisibility(View.INVISIBLE);
            helper.setTextColor(R.id.tv_msg_title, mContext.getResources().getColor(R.color.ff_nine));
            helper.setTextColor(R.id.tv_msg_content, mContext.getResources().getColor(R.color.ff_nine));
        } else {
            iv_unread_dot.setVisibility(View.VISIBLE);
            // Only the title colour marks an unread message; the content colour is the same in
            // both branches.
            helper.setTextColor(R.id.tv_msg_title, mContext.getResources().getColor(R.color.ff_three));
            helper.setTextColor(R.id.tv_msg_content, mContext.getResources().getColor(R.color.ff_nine));
        }

        // Codes other than "0" to "3" set no text, so the row keeps the text the layout or a
        // reused holder last had.
        switch (item.getType()){
            case "0":
                helper.setText(R.id.tv_msg_title, "报告单识别完成");
                helper.setText(R.id.tv_msg_content, "体检报告已经识别完成请尽快查看");
                break;
            case "1":
                helper.setText(R.id.tv_msg_title, "您的健康服务计划已生成");
                helper.setText(R.id.tv_msg_content, "已为您生成了新的健康服务计划");
                break;
            case "2":
                helper.setText(R.id.tv_msg_title, "课程更新");
                helper.setText(R.id.tv_msg_content, "课程存在更新请尽快查看");
                break;
            case "3":
                helper.setText(R.id.tv_msg_title, "反馈回复");
                helper.setText(R.id.tv_msg_content, "您有新的反馈回复请尽快查看");
                break;
        }

        // createTime needs at least ten characters, or substring throws; a value shaped like
        // "yyyy-MM-dd HH:mm:ss" shows only "yyyy-MM-dd".
        helper.setText(R.id.tv_msg_date, item.getCreateTime().substring(0,10));
    }
}
