/*
 * Debounces clicks with one shared record of the id and time of the last accepted click, kept
 * across all buttons.
 */
package com.galmelix.dhealth.utils;

import android.annotation.SuppressLint;
import android.util.Log;

public class ClickUtils {
    private static long lastClickTime = 0;
    private static long minInterval = 1000;
    private static int lastButtonId = -1;

    /**
     * 判断两次点击的间隔，如果小于1000，则认为是多次无效点击
     */
    public static boolean isFastDoubleClick(int id) {
        return isFastDoubleClick(id, minInterval);
    }

    /**
     * 判断两次点击的间隔，如果小于diff ms，则认为是无效点击
     *
     * @param diff 阶段判断的毫秒值，自定义
     */
    @SuppressLint("LogNotTimber")
    public static boolean isFastDoubleClick(int id, long diff) {
        long time = System.currentTimeMillis();
        long timeD = time - (lastClickTime);
        // A click counts as a repeat only for the same id within diff ms of the last accepted
        // click. For example, id 5 at 1000 ms and again at 1500 ms with diff 1000 returns true,
        // and 1000 stays the baseline.
        if (lastButtonId == id && lastClickTime > 0 && timeD < diff) {
            Log.v("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        }
        lastClickTime = time;
        lastButtonId = id;
        return false;
    }
}
