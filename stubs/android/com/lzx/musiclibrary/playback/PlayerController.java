/* Stand-in for MusicLibrary's PlayerController (an audio player library, not served): controls the one player (com.lzx.musiclibrary.h.d_2). */
package com.lzx.musiclibrary.playback;

import com.lzx.musiclibrary.h.d_2;

public class PlayerController {

    /** 3 playing, 4 paused, 1 idle. */
    public int getPlayState() {
        return d_2.a().state();
    }

    public void pause() {
        d_2.a().t();
    }

    public void play() {
        d_2.a().j();
    }

    public void prev() {
        d_2.a().skip(-1);
    }

    public void next() {
        d_2.a().skip(1);
    }

    public void stop() {
        d_2.a().reset();
    }

    /** Lets go of the player's listeners. */
    public void release() {
        d_2.a().i();
    }
}
