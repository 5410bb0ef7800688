/* Stand-in for TodayStepCounter (com.today.step.lib; a pedometer service library, not served): the members the app calls, under the names the app uses. It counts the phone step detector's steps since the service started. */
package com.today.step.lib;

import android.app.Application;

/** Sets the pedometer up. */
public class TodayStepManager {
    public static void init(Application application) {
    }
}
