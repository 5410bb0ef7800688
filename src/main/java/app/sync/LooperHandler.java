package app.sync;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    /**
     * Binds to the calling thread's Looper, which must already exist.
     */
    public LooperHandler() {
    }

    public LooperHandler(Looper looper) {
        super(looper);
    }

    /**
     * Returns whether the current thread is this handler's looper thread.
     */
    public final boolean isOnLooperThread() {
        // Lets callers run work inline instead of posting.
        return Thread.currentThread() == getLooper().getThread();
    }
}
