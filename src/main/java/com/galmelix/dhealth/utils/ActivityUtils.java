/*
 * Starts the given activity class with an explicit Intent and no extras.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen.
 */
public class ActivityUtils {

    public static void startActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }
}
