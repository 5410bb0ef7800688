/*
 * Lazily created singleton that owns one background HandlerThread, a Handler for that thread and a
 * Handler for the main looper. postToWork and postToMain queue a Task to run later on those
 * threads, in posting order.
 */
package ble.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

// 工作线程Handler管理
public class WorkThreadHelper {
    public interface Task {
        void run();
    }

    private static WorkThreadHelper instance = null;
    private static final Integer lock = Integer.valueOf(1);

    public static WorkThreadHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new WorkThreadHelper();
                instance.startThread();
            }
        }
        return instance;
    }

    /**
     * After release the handlers are null, so posting through an instance obtained earlier fails;
     * getInstance must be called again to start a new thread. quitSafely lets messages that are
     * already due run first.
     */
    public void release() {
        this.workHandler = null;
        this.mainHandler = null;
        this.workThread.quitSafely();
        WorkThreadHelper.instance = null;
    }

    private void startThread() {
        this.workThread = new HandlerThread("workThread");
        this.workThread.start();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.workHandler = new Handler(this.workThread.getLooper());
    }

    public void postToMain(final Task task) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public void postToWork(final Task task) {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public HandlerThread workThread;
    private Handler mainHandler;
    private Handler workHandler;
}
