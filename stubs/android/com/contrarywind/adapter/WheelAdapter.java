/* Stand-in for Android-PickerView / wheelview (com.bigkoo.pickerview, com.contrarywind; not served): the members the app calls, on the platform pickers. */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
