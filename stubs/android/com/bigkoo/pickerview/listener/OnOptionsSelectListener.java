/* Stand-in for Android-PickerView / wheelview (com.bigkoo.pickerview, com.contrarywind; not served): the members the app calls, on the platform pickers. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
