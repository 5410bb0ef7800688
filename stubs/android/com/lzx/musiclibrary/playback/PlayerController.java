/* Stand-in for MusicLibrary's PlayerController (an audio player library, not served): controls the one player (com.lzx.musiclibrary.manager.MusicManager). */
package com.lzx.musiclibrary.playback;

import com.lzx.musiclibrary.manager.MusicManager;

public class PlayerController {

    /** 3 playing, 4 paused, 1 idle. */
    public int getPlayState() {
        return MusicManager.get().state();
    }

    public void pause() {
        MusicManager.get().pauseMusic();
    }

    public void play() {
        MusicManager.get().resumeMusic();
    }

    public void prev() {
        MusicManager.get().skip(-1);
    }

    public void next() {
        MusicManager.get().skip(1);
    }

    public void stop() {
        MusicManager.get().reset();
    }

    /** Lets go of the player's listeners. */
    public void release() {
        MusicManager.get().clearPlayerEventListener();
    }
}
