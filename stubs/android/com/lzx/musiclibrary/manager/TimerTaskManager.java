/* Stand-in for MusicLibrary (com.lzx.musiclibrary; an audio player library, not served): the members the app calls, playing through android.media.MediaPlayer. */
package com.lzx.musiclibrary.manager;

import android.os.Handler;
import android.os.Looper;

/** Runs the progress task once a second on the main thread while started. */
public class TimerTaskManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (task != null) task.run();
            handler.postDelayed(this, 1000);
        }
    };

    public void setUpdateProgressTask(Runnable task) { this.task = task; }

    public void startToUpdateProgress() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopToUpdateProgress() { handler.removeCallbacks(tick); }

    public void removeUpdateProgressTask() {
        stopToUpdateProgress();
        task = null;
    }
}
