/*
 * Extends ArrayList of HealthListEntityItem with typed contains, indexOf, lastIndexOf, remove,
 * getSize and removeAt, each passing straight to the ArrayList version. The final overrides that
 * take Object return false or -1 at once for anything that is not a HealthListEntityItem, then
 * cast and hand off to the typed overload. size() goes through getSize(), and remove_2 through
 * removeAt, so both end at the ArrayList methods.
 */
package com.galmelix.dhealth.v4.entity;

import java.util.ArrayList;

public final class HealthListEntity extends ArrayList<HealthListEntityItem> {
    public boolean contains(HealthListEntityItem healthListEntityItem) {
        return super.contains(healthListEntityItem);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(HealthListEntityItem healthListEntityItem) {
        return super.indexOf(healthListEntityItem);
    }

    public int lastIndexOf(HealthListEntityItem healthListEntityItem) {
        return super.lastIndexOf(healthListEntityItem);
    }

    public boolean remove(HealthListEntityItem healthListEntityItem) {
        return super.remove(healthListEntityItem);
    }

    /**
     * Positional removal via ArrayList.remove(int); it shifts later elements down by one, and a
     * bad index throws IndexOutOfBoundsException.
     */
    public HealthListEntityItem removeAt(int i) {
        return super.remove(i);
    }

    /**
     * Because instanceof is false for null, contains(null) gives false even if a null was added,
     * and indexOf(null), lastIndexOf(null) and remove(null) likewise give -1, -1 and false.
     */
    public final boolean contains(Object element) {
        if (!(element instanceof HealthListEntityItem)) {
            return false;
        }
        return contains((HealthListEntityItem) element);
    }

    public final int indexOf(Object element) {
        if (!(element instanceof HealthListEntityItem)) {
            return -1;
        }
        return indexOf((HealthListEntityItem) element);
    }

    public final int lastIndexOf(Object element) {
        if (!(element instanceof HealthListEntityItem)) {
            return -1;
        }
        return lastIndexOf((HealthListEntityItem) element);
    }

    public final boolean remove(Object element) {
        if (!(element instanceof HealthListEntityItem)) {
            return false;
        }
        // The cast selects the typed remove, which removes the first equal element through
        // ArrayList and reports whether one was found.
        return remove((HealthListEntityItem) element);
    }

    public final HealthListEntityItem remove_2(int index) {
        return removeAt(index);
    }

    /**
     * Safe from recursion because getSize reads super.size(), not this method.
     */
    public final int size() {
        return getSize();
    }
}
