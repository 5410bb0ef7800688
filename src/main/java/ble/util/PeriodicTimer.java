/*
 * Repeats a callback every delayTime milliseconds. A java.util.Timer fires on its own thread, and
 * each tick only posts the callback to WorkThreadHelper's work thread, so onTick runs there. start
 * cancels any running timer before scheduling, so calling it again restarts the timer.
 */
package ble.util;

import java.util.Timer;
import java.util.TimerTask;

// 周期定时器，定时执行指定操作
public class PeriodicTimer {
    public interface  TimerCallback {
        void onTick();
    }

    public static PeriodicTimer create(Integer delayTime, TimerCallback callback) {
        PeriodicTimer timer = new PeriodicTimer(delayTime, callback);

        return  timer;
    }

    public void start() {
        // 先停止
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        // 再创建
        this.timer = new Timer();
        // The first tick comes after one full period, not at once, and schedule uses fixed-delay
        // timing between ticks.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                WorkThreadHelper.getInstance().postToWork(new WorkThreadHelper.Task() {
                    @Override
                    public void run() {
                        // The callback is read when the posted task runs, so ticks already queued
                        // when stop clears it do nothing.
                        if (callback != null)
                            callback.onTick();
                    }
                });
            }
        }, delayTime.intValue(), delayTime.intValue());
    }

    public void stop() {
        this.callback = null;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    private PeriodicTimer(Integer delayTime, TimerCallback callback) {
        this.delayTime = delayTime;
        this.callback = callback;
    }

    private TimerCallback callback = null;
    private Integer delayTime = 0;
    private Timer timer = null;
}
