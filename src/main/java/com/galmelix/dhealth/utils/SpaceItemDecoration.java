/*
 * Pads every RecyclerView item by space on the left and right, and also adds vertical spacing when
 * orientation is 1.
 */
package com.galmelix.dhealth.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int space, orientation;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = space;
        outRect.right = space;
        // Every item gets bottom space and only the first also gets top space. So space 10 gives
        // 10 px above the first item and 10 px between any two items.
        if(orientation == 1) {
            outRect.bottom = space;
            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }
}
