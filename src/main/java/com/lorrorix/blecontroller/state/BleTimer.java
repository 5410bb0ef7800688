/*
 * Runs a one-shot timeout per attempt for one BLE step and counts attempts against a limit.
 * timeingBegins reports ING through the controller's onStateChanged, then schedules a task that
 * reports TIME_OUT after timeOut milliseconds unless timeoutCancel, reset, stepping or a newer
 * start clears it first. stepping ends the current timeout and increments executions, returning
 * whether the limit is reached; reset also zeroes the count. Both reports reuse the one BleState
 * object.
 */
package com.lorrorix.blecontroller.state;

import com.lorrorix.blecontroller.core.BaseBleController;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class BleTimer implements Serializable{
    public Timer timeOutTimer  = null;
    public long timeOut = 1000;
    public int executions = 0;//执行次数
    public int executionsMax = 10;//最大执行次数
    private BleState bleState = new BleState();
    private BaseBleController bleBase;
    private TimerTask pendingTask = null;

    public BleTimer(long timeOut, int executionsMax,BaseBleController bleBase,BleStateCodeOrder order){
        this.bleBase = bleBase;
        this.bleState.order=order;
        this.timeOut = timeOut;
        this.executionsMax = executionsMax;
    }
    public synchronized void timeoutCancel(){
        pendingTask = null;
        if(timeOutTimer != null){
            timeOutTimer.cancel();
            timeOutTimer = null;}
    }
    public synchronized void reset(){
        pendingTask = null;
        if(timeOutTimer != null){
            timeOutTimer.cancel();
            timeOutTimer = null;}

        this.executions = 0;
    }

    /**
     * Example: with executionsMax 10, the tenth stepping call makes executions 10 and returns
     * true.
     */
    public boolean isOutOfRange(){
        return executions>=executionsMax;
    }

    public synchronized void timingBegins(TimerTask timeTask){
        timeoutCancel();
        pendingTask = timeTask;
        // A cancelled Timer cannot schedule again, so each start creates a new Timer.
        timeOutTimer = new Timer();
        timeOutTimer.schedule(timeTask,timeOut);
    }
    public synchronized void timeingBegins(){
        this.bleState.state = BleStateCodeState.ING;
        this.bleBase.onStateChanged(this.bleState);
        timingBegins(new TimerTask() {
            @Override
            public void run() {
                synchronized (BleTimer.this) {
                    // A task that is already due when it is cancelled can still run; it waits for
                    // this lock and then exits here because it is no longer the pending task, so a
                    // stale timeout is never reported.
                    if (BleTimer.this.pendingTask != this) {
                        return;
                    }
                    BleTimer.this.pendingTask = null;
                    BleTimer.this.bleState.state = BleStateCodeState.TIME_OUT;
                    BleTimer.this.bleBase.onStateChanged(BleTimer.this.bleState);
                }
            }
        });
    }
    public synchronized boolean stepping(){
        timeoutCancel();
        executions+=1;
        return this.isOutOfRange();
    }
}
