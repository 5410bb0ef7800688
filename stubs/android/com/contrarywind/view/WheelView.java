/* Stand-in for Android-PickerView / wheelview (com.bigkoo.pickerview, com.contrarywind; not served): the members the app calls, on the platform pickers. */
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.contrarywind.adapter.WheelAdapter;

/** A scrolling list of the adapter's items; currentItem is the one in the middle. */
public class WheelView extends NumberPicker {
    private WheelAdapter adapter;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        String[] values = new String[Math.max(adapter.getItemsCount(), 1)];
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            values[i] = String.valueOf(adapter.getItem(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    /** Whether the unit label shows only beside the centre item; the platform wheel has no label. */
    public void isCenterLabel(boolean centerLabel) {
    }
}
