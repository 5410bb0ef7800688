/* Stand-in for MusicLibrary (com.lzx.musiclibrary; an audio player library, not served): the members the app calls, under the names the app uses, playing through android.media.MediaPlayer. */
package com.lzx.musiclibrary.h;

import android.os.Handler;
import android.os.Looper;

/** Runs the progress task once a second on the main thread while started. */
public class e_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (task != null) task.run();
            handler.postDelayed(this, 1000);
        }
    };

    public void a(Runnable task) { this.task = task; }

    public void c() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void d() { handler.removeCallbacks(tick); }

    public void b() {
        d();
        task = null;
    }
}
