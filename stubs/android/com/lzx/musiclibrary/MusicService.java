/* Stand-in for MusicLibrary's MusicService (an audio player library, not served): the service the library plays in; while it runs, getInstance() hands out its binder to the one player. */
package com.lzx.musiclibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lzx.musiclibrary.playback.MusicBinder;

public class MusicService extends Service {
    private static MusicService instance;
    private final MusicBinder binder = new MusicBinder();

    public static MusicService getInstance() {
        return instance;
    }

    public MusicBinder getBinder() {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
