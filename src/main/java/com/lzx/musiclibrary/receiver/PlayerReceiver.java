/*
 * Routes playback-control broadcasts to the music service's controller. The intent action is read,
 * then the running service, its binder and its controller are looked up in turn, and any empty or
 * null link ends handling silently. Four fixed action strings map to play/pause toggling,
 * previous, next, and stop followed by release; other actions are ignored.
 */
package com.lzx.musiclibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lzx.musiclibrary.MusicService;
import com.lzx.musiclibrary.playback.PlayerController;
import com.lzx.musiclibrary.playback.MusicBinder;

public class PlayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        MusicService musicService = MusicService.getInstance();
        if (musicService == null) return;
        MusicBinder binder = musicService.getBinder();
        if (binder == null) return;
        PlayerController controller = binder.getController();
        if (controller == null) return;
        switch (action) {
            // A play state other than 3 or 4 makes this action do nothing.
            case "com.lzx.nicemusic.play_pause":
                // Toggle: state 3 pauses, state 4 resumes playback
                if (controller.getPlayState() == 3) controller.pause();
                else if (controller.getPlayState() == 4) controller.play();
                break;
            case "com.lzx.nicemusic.prev":
                controller.prev();
                break;
            case "com.lzx.nicemusic.next":
                controller.next();
                break;
            case "com.lzx.nicemusic.close":
                controller.stop();
                controller.release();
                break;
        }
    }
}
