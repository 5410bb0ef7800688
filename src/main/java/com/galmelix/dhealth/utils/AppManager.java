/*
 * Keeps one process-wide stack of live activities. Callers push with addActivity and drop with
 * removeActivity, the top is the one added most recently, and finishAllActivity finishes every
 * tracked activity and then empties the stack.
 */
package com.galmelix.dhealth.utils;

import android.app.Activity;

import java.util.Stack;

public class AppManager {
    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public Activity getTopActivity() {
        // Throws NoSuchElementException when no activity is tracked.
        Activity activity = activityStack.lastElement();
        return activity;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : new java.util.ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
