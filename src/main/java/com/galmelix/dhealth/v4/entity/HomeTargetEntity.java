/*
 * Extends ArrayList of HomeTargetEntityItem with typed contains, indexOf, lastIndexOf, remove,
 * getSize and removeAt, each one a direct call to the ArrayList version. The final Object-taking
 * overrides screen the argument by type: a non-HomeTargetEntityItem, null included, yields false
 * or -1 without a search, and a matching one is cast and sent to the typed overload. size() calls
 * getSize(), and remove_2 calls removeAt.
 */
package com.galmelix.dhealth.v4.entity;

import java.util.ArrayList;

public final class HomeTargetEntity extends ArrayList<HomeTargetEntityItem> {
    public boolean contains(HomeTargetEntityItem homeTargetEntityItem) {
        return super.contains(homeTargetEntityItem);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(HomeTargetEntityItem homeTargetEntityItem) {
        return super.indexOf(homeTargetEntityItem);
    }

    public int lastIndexOf(HomeTargetEntityItem homeTargetEntityItem) {
        return super.lastIndexOf(homeTargetEntityItem);
    }

    public boolean remove(HomeTargetEntityItem homeTargetEntityItem) {
        return super.remove(homeTargetEntityItem);
    }

    /**
     * Removes by index through ArrayList.remove(int) and returns the removed item; indexes below 0
     * or at or past size() throw IndexOutOfBoundsException.
     */
    public HomeTargetEntityItem removeAt(int i) {
        return super.remove(i);
    }

    /**
     * null is not an instance of HomeTargetEntityItem, so contains(null) returns false even if the
     * list stores a null; indexOf, lastIndexOf and remove below behave the same way.
     */
    public final boolean contains(Object element) {
        if (!(element instanceof HomeTargetEntityItem)) {
            return false;
        }
        return contains((HomeTargetEntityItem) element);
    }

    public final int indexOf(Object element) {
        if (!(element instanceof HomeTargetEntityItem)) {
            return -1;
        }
        // After the cast, the typed indexOf is the more specific overload, so this call reaches
        // super.indexOf rather than re-entering this method.
        return indexOf((HomeTargetEntityItem) element);
    }

    public final int lastIndexOf(Object element) {
        if (!(element instanceof HomeTargetEntityItem)) {
            return -1;
        }
        return lastIndexOf((HomeTargetEntityItem) element);
    }

    public final boolean remove(Object element) {
        if (!(element instanceof HomeTargetEntityItem)) {
            return false;
        }
        return remove((HomeTargetEntityItem) element);
    }

    public final HomeTargetEntityItem remove_2(int index) {
        return removeAt(index);
    }

    /**
     * Delegates to getSize, which reads super.size(), so this override and getSize never call each
     * other in a loop.
     */
    public final int size() {
        return getSize();
    }
}
