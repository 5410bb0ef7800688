/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's AbstractExpandableItem (not served): an item
 * that holds its sub-items.
 */
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {

    protected List<T> mSubItems = new ArrayList<>();

    public List<T> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(T subItem) {
        mSubItems.add(subItem);
    }

    public abstract int getLevel();
}
