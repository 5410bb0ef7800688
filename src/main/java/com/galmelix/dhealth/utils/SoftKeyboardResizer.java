/*
 * Keeps an activity's content view sized to the part of the window left visible by the soft
 * keyboard. addLayoutListener hooks the first child of the android.R.id.content frame. On each
 * global layout, resizeContent compares the visible height with the last one seen. When it
 * changes, the child's height is set to the visible height if the keyboard seems open, or to the
 * full root height otherwise.
 */
package com.galmelix.dhealth.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    private static SoftKeyboardResizer instance;
    private int usableHeight;
    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    public static SoftKeyboardResizer attach(Activity activity) {
        // Each call returns a new instance that is not kept in the static field. The listener still
        // has to be added with addLayoutListener.
        return new SoftKeyboardResizer(activity);
    }

    public SoftKeyboardResizer(Activity activity) {
        this.activity = activity;
    }


    public void addLayoutListener(){

        // Must run after the activity's content view is set, since the first child of the content
        // frame is taken here.
        FrameLayout content = (FrameLayout) this.activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });

        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

    }

    private void resizeContent(){

        int newUsableHeight = computeUsableHeight();

        // usableHeight starts at 0, so the first layout pass always resizes.
        if(newUsableHeight != usableHeight){
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();

            int heightDifference = usableHeightSansKeyboard - newUsableHeight;

            // A drop of more than a quarter of the root height counts as a keyboard. With a 2000px
            // root and 1200px visible, the 800px difference is above 500, so the child gets 1200.
            // A visible 1900px is only a 100px drop and restores 2000.
            if(heightDifference > usableHeightSansKeyboard/4){
                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;

            }else{
                contentLayoutParams.height = usableHeightSansKeyboard;
            }

            contentView.requestLayout();
            usableHeight = newUsableHeight;
        }
    }

    private int computeUsableHeight(){
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return ((r.bottom  - r.top));
    }
}
