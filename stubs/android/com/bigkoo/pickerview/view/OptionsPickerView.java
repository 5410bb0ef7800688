/* Stand-in for Android-PickerView / wheelview (com.bigkoo.pickerview, com.contrarywind; not served): the members the app calls, on the platform pickers. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.List;

/** A dialog with the caller's layout above one wheel of options; returnData reports the choice. */
public class OptionsPickerView {
    private final OnOptionsSelectListener listener;
    private final Dialog dialog;
    private final WheelView wheel;
    private final View custom;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes,
                             CustomListener customListener, boolean outSideCancelable) {
        this.listener = listener;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        custom = layoutRes == 0 ? box : LayoutInflater.from(context).inflate(layoutRes, box, false);
        if (custom != box) {
            box.addView(custom);
        }
        wheel = new WheelView(context);
        box.addView(wheel);
        if (customListener != null) {
            customListener.customLayout(custom);
        }
        dialog = new Dialog(context);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    public void setPicker(List<?> options) {
        wheel.setAdapter(new ArrayWheelAdapter<>(options));
    }

    public void show() {
        dialog.show();
    }

    public void returnData() {
        // Only one wheel exists, so options2 and options3 are always 0 here, unlike the library,
        // which supports up to three linked wheels.
        listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, custom);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
