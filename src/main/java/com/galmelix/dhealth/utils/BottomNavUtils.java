package com.galmelix.dhealth.utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Makes the bottom navigation keep every item's label and width, with no shifting.
 */
public class BottomNavUtils {

    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }

    public static void configure(BottomNavigationView view) {
        disableShiftMode(view);
    }
}
