/*
 * Adds spacing to RecyclerView items along one axis: the first item gets startEdge before it, the
 * last gets endEdge after it, and each inner side gets margin, so neighbours sit 2 × margin apart.
 */
package com.galmelix.dhealth.v4

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 给第一个item和最后一个item加外边距
 */
class LinearDecoration(
    private val startEdge: Int = 0,
    private val endEdge: Int = startEdge,
    private val margin: Int = 0,
    private val orientation: Int = RecyclerView.VERTICAL,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With no adapter attached, count falls back to 0.
        val count = parent.adapter?.itemCount ?: 0
        val position = parent.getChildAdapterPosition(view)

        if (orientation == RecyclerView.VERTICAL) {
            // Position 0 is checked first, so a single item gets startEdge and endEdge. A position
            // matching neither case falls to else.
            when (position) {
                // Example: count 3, startEdge 8, margin 4 gives item 0 top 8 and bottom 4, item 1
                // top and bottom 4, and item 2 top 4 with endEdge below.
                0 -> outRect.set(0, startEdge, 0, if (count == 1) endEdge else margin)
                count - 1 -> outRect.set(0, margin, 0, endEdge)
                else -> outRect.set(0, margin, 0, margin)
            }
        } else {
            when (position) {
                // Same rules as the vertical branch, applied to left and right instead of top and
                // bottom.
                0 -> outRect.set(startEdge, 0, if (count == 1) endEdge else margin, 0)
                count - 1 -> outRect.set(margin, 0, endEdge, 0)
                else -> outRect.set(margin, 0, margin, 0)
            }
        }
    }

}
