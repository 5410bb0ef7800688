/*
 * A list of SwitchConfigEntityItem whose Object-typed lookup and removal methods first check the
 * argument's type, then hand it to an item-typed overload that calls the ArrayList version.
 * Anything that is not an item, null included, gets false or -1 at once without a search.
 */
package com.galmelix.dhealth.data.bean;

import java.util.ArrayList;

public final class SwitchConfigEntity extends ArrayList<SwitchConfigEntityItem> {

    @Override
    public final boolean contains(Object o) {
        if (o instanceof SwitchConfigEntityItem) {
            return contains((SwitchConfigEntityItem) o);
        }
        return false;
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof SwitchConfigEntityItem) {
            return indexOf((SwitchConfigEntityItem) o);
        }
        return -1;
    }


    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof SwitchConfigEntityItem) {
            return lastIndexOf((SwitchConfigEntityItem) o);
        }
        return -1;
    }

    /**
     * Overrides ArrayList.remove(int) and goes through removeAt, which calls the superclass
     * version, so removal by index still shifts later elements down.
     */
    public final SwitchConfigEntityItem remove(int i) {
        return removeAt(i);
    }

    @Override
    public final boolean remove(Object o) {
        if (o instanceof SwitchConfigEntityItem) {
            return remove((SwitchConfigEntityItem) o);
        }
        return false;
    }

    @Override
    public final int size() {
        // Routed through getSize so both names return the same ArrayList count.
        return getSize();
    }



    public boolean contains(SwitchConfigEntityItem element) {
      return super.contains(element);
    }


    public int getSize() {
      return super.size();
    }


    public int indexOf(SwitchConfigEntityItem element) {
      return super.indexOf(element);
    }


    public int lastIndexOf(SwitchConfigEntityItem element) {
      return super.lastIndexOf(element);
    }



    public boolean remove(SwitchConfigEntityItem element) {
      return super.remove(element);
    }



    public SwitchConfigEntityItem removeAt(int index) {
      return super.remove(index);
    }

}
