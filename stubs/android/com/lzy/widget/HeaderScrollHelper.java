/* Stand-in for HeaderViewPager (com.lzy.widget, not served): the members the app calls. */
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {
    private ScrollableContainer container;

    /** A page whose list scrolls under the header. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /** True when the current page's list is at its top, so the header may scroll back in. */
    public boolean isTop() {
        View view = container == null ? null : container.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
