/*
 * Extends ArrayList of DataListEntityItem with typed contains, indexOf, lastIndexOf and remove,
 * plus getSize and removeAt, each forwarding straight to the ArrayList method. The final
 * Object-typed overrides check the argument's type first and return false or -1 without searching
 * when it is not a DataListEntityItem. Otherwise they cast and call the typed overload, which
 * reaches super. size() routes through getSize(), and remove_2 through removeAt.
 */
package com.galmelix.dhealth.v4.entity;

import java.util.ArrayList;

public final class DataListEntity extends ArrayList<DataListEntityItem> {
    public boolean contains(DataListEntityItem dataListEntityItem) {
        return super.contains(dataListEntityItem);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(DataListEntityItem dataListEntityItem) {
        return super.indexOf(dataListEntityItem);
    }

    public int lastIndexOf(DataListEntityItem dataListEntityItem) {
        return super.lastIndexOf(dataListEntityItem);
    }

    public boolean remove(DataListEntityItem dataListEntityItem) {
        return super.remove(dataListEntityItem);
    }

    /**
     * Removes by position through ArrayList.remove(int); an index outside 0 to size()-1 throws
     * IndexOutOfBoundsException.
     */
    public DataListEntityItem removeAt(int i) {
        return super.remove(i);
    }

    /**
     * A null argument fails instanceof, so contains(null) returns false even when the list holds a
     * null element; indexOf, lastIndexOf and remove below treat null the same way.
     */
    public final boolean contains(Object element) {
        if (!(element instanceof DataListEntityItem)) {
            return false;
        }
        // The cast makes overload resolution pick the typed contains, so this call does not loop
        // back into itself.
        return contains((DataListEntityItem) element);
    }

    public final int indexOf(Object element) {
        if (!(element instanceof DataListEntityItem)) {
            return -1;
        }
        return indexOf((DataListEntityItem) element);
    }

    public final int lastIndexOf(Object element) {
        if (!(element instanceof DataListEntityItem)) {
            return -1;
        }
        return lastIndexOf((DataListEntityItem) element);
    }

    public final boolean remove(Object element) {
        if (!(element instanceof DataListEntityItem)) {
            return false;
        }
        return remove((DataListEntityItem) element);
    }

    public final DataListEntityItem remove_2(int index) {
        return removeAt(index);
    }

    /**
     * getSize calls super.size() directly, so this override does not recurse even though it
     * delegates to getSize.
     */
    public final int size() {
        return getSize();
    }
}
