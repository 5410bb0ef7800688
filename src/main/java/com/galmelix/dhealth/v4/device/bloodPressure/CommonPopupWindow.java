/*
 * Popup built through its Builder: create() inflates the layout, makes the window at the chosen
 * size, applies outside-touch and animation, and hands the inflated view to the ViewInterface so
 * it can wire up its children. For a level below 1 and an Activity context, create() also dims
 * that activity's window until the popup is dismissed.
 */
package com.galmelix.dhealth.v4.device.bloodPressure;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup built from a layout; the ViewInterface fills its views. A background level below 1 dims
 * the activity while the popup shows.
 */
public class CommonPopupWindow extends PopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    /**
     * Private, so instances only come from Builder.create().
     */
    private CommonPopupWindow(Context context, View view, int width, int height) {
        super(view, width, height);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width;
        private int height;
        /**
         * 1 means no dimming; create() only dims for values below 1.
         */
        private float level = 1f;
        private int animationStyle;
        private boolean outsideTouchable;
        private ViewInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            CommonPopupWindow popup = new CommonPopupWindow(context, view, width, height);
            popup.setOutsideTouchable(outsideTouchable);
            // A zero style keeps the PopupWindow's default animation.
            if (animationStyle != 0) {
                popup.setAnimationStyle(animationStyle);
            }
            if (listener != null) {
                listener.getChildView(view, layoutResId);
            }
            // Dimming starts when create() runs, not when the popup is shown, and the dismiss
            // listener undoes it; a non-Activity context gets neither dimming nor a dismiss
            // listener from here.
            if (level < 1f && context instanceof Activity) {
                final Activity activity = (Activity) context;
                setAlpha(activity, level);
                popup.setOnDismissListener(() -> setAlpha(activity, 1f));
            }
            return popup;
        }

        /**
         * Changes the alpha of the activity's whole window through its layout attributes; 1
         * restores full opacity.
         */
        private static void setAlpha(Activity activity, float alpha) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }
}
