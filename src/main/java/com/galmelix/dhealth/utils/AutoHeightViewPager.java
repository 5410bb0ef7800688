/*
 * A ViewPager whose height follows the page at the current position. Pages are registered by
 * position through setViewForPosition. onMeasure measures the page for currentPosition with no
 * height limit, then sizes the pager to exactly that height. updateHeightForPosition switches the
 * position and writes that height into the layout params.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AutoHeightViewPager extends ViewPager {

    private int currentPosition ;
    private int currentHeight = 0;
    private HashMap<Integer, View> childViews = new LinkedHashMap<>();

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // measure the view of the current position
        if (childViews.size() > currentPosition) {
            View view = childViews.get(currentPosition);
            // An UNSPECIFIED height lets the page report its full content height instead of one
            // clipped by the pager.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            currentHeight = view.getMeasuredHeight();
        }

        // With no pages registered, the parent's height spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, childViews.size() == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));

    }

    /**
     * setLayoutParams requests a new layout, which runs onMeasure for the new position; the height
     * written here is the one recorded by the previous measure.
     */
    public void updateHeightForPosition(int position) {
        currentPosition = position;
        if (childViews.size() > position) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = currentHeight;
            } else {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
            }
            setLayoutParams(layoutParams);
        }
    }

    public void setViewForPosition(View view, int position) {
        childViews.put(position, view);
    }
}
