/*
 * Sizes a LinearLayout from the system status bar height, using it either as the view's own
 * measured height or as its top padding. The choice comes from the first attribute of the
 * StatusBarHeightView styleable and is read once at construction. The height is the platform
 * "status_bar_height" dimen, and it is forced to 0 below API 19.
 */
package com.galmelix.dhealth.utils.systemstatus;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galmelix.dhealth.Styleables;

public class StatusBarHeightView extends LinearLayout {
    /** View采用状态栏高度 */
    private static final int USE_STATUS_BAR_HEIGHT = 0;
    /** View采用state_bar_height资源值作为Padding top */
    private static final int USE_STATUS_BAR_HEIGHT_FOR_PADDING_TOP = 1;

    /**
     * Stays 0 (USE_STATUS_BAR_HEIGHT) when attrs is null or the attribute is not set.
     */
    private int mode;
    /**
     * Keeps its default of 0 when the platform dimen is not found, because getIdentifier then
     * returns 0 and the resId > 0 check skips it.
     */
    private int statusBarHeight;

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StatusBarHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT < 19) {
            statusBarHeight = 0;
        } else if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.StatusBarHeightView);
            mode = typedArray.getInt(0, USE_STATUS_BAR_HEIGHT);
            typedArray.recycle();
        }
        // The padding is set only here, at construction, and keeps whatever left, right and bottom
        // padding the layout supplied.
        if (mode == USE_STATUS_BAR_HEIGHT_FOR_PADDING_TOP) {
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In this mode the height spec is ignored and LinearLayout's own measuring is skipped;
        // only the width follows the parent's spec through getDefaultSize.
        if (mode == USE_STATUS_BAR_HEIGHT)
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight); // 设置View的宽高
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
