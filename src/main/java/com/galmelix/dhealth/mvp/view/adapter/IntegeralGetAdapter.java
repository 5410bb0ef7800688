/*
 * Lists point-earning tasks with a name, a point reward and an icon, each with a CommitButton
 * whose status comes from the item's userStatus. The adapter does no work of its own on taps:
 * clicks and the end of the button animation are turned into EventBus events that carry the item.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.widget.ImageView;

import com.vellanor.common.utils.EventBusUtils;
import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.IntegerGetBean;
import com.galmelix.dhealth.utils.view.CommitButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vellanor.common.bean.Event;

public class IntegeralGetAdapter extends BaseQuickAdapter<IntegerGetBean, BaseViewHolder> {
    public IntegeralGetAdapter() {
        super(R.layout.score_integeral_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegerGetBean item) {
        helper.setText(R.id.tv_missionName, item.getName());
        helper.setText(R.id.tv_countPoint, item.getPoint() + "活力值");
        if (item.getIcon() != null) {
            ImageLoader2.loadImage(((ImageView) helper.getView(R.id.iv_icon)), item.getIcon());
        } else {
            Glide.with(helper.itemView).clear((ImageView) helper.getView(R.id.iv_icon));
        }
        // 0执行原先事件  2执行另一事件
        CommitButton commitButton = helper.getView(R.id.tv_commit);
        // Integer.valueOf needs userStatus to be a numeric string; a null or non-numeric value
        // throws NumberFormatException during binding.
        commitButton.setStatus(Integer.valueOf(item.getUserStatus()));
      commitButton.setAnimationButtonListener(new CommitButton.AnimationButtonListener() {
            @Override
            public void onClick2() {
                // Reads the button's status at click time, not the value set on bind: 0 starts the
                // animation and posts the claim event, 1 does nothing, 2 posts the to-complete
                // event.
                switch (commitButton.getStatus()) {
                    case 0:
                        commitButton.startAnimation();
                        EventBusUtils.post(new Event<>("event_notify_integeral", item));
                        break;
                    case 1:
                        break;
                    case 2:

                        EventBusUtils.post(new Event<>("event_notify_integeral_tocomplete", item));
                        break;
                }
              commitButton.getStatus();
            }

            @Override
            public void onAnimationEnd2() {
                commitButton.reset();
                EventBusUtils.post(new Event<>("event_notify_integerallist", item));
            }

        });


    }
}
