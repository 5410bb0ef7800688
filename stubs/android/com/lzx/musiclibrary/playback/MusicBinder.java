/* Stand-in for MusicLibrary's MusicBinder (an audio player library, not served): the service's binder, handing out the player's controller. */
package com.lzx.musiclibrary.playback;

import android.os.Binder;

public class MusicBinder extends Binder {
    private final PlayerController controller = new PlayerController();

    public PlayerController getController() {
        return controller;
    }
}
