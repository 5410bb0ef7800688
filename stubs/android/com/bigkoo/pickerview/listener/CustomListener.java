/* Stand-in for Android-PickerView / wheelview (com.bigkoo.pickerview, com.contrarywind; not served): the members the app calls, on the platform pickers. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
