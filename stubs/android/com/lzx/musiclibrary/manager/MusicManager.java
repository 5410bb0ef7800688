/* Stand-in for MusicLibrary (com.lzx.musiclibrary; an audio player library, not served): the members the app calls, playing through android.media.MediaPlayer. */
package com.lzx.musiclibrary.manager;

import android.media.MediaPlayer;

import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

/** The one player: a play queue, the current track and the listeners of its events. */
public class MusicManager {
    private static final MusicManager INSTANCE = new MusicManager();
    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    private final List<SongInfo> queue = new ArrayList<>();
    private int index;
    private MediaPlayer player;
    private boolean prepared;
    private int bufferedPercent;

    public static MusicManager get() { return INSTANCE; }

    public void addPlayerEventListener(OnPlayerEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removePlayerEventListener(OnPlayerEventListener listener) { listeners.remove(listener); }

    /** Forgets every listener. */
    public void clearPlayerEventListener() { listeners.clear(); }

    /** Plays the queue from the given index. */
    public void playMusic(List<SongInfo> songs, int index) {
        queue.clear();
        queue.addAll(songs);
        this.index = index;
        play();
    }

    private void play() {
        release();
        SongInfo song = getCurrPlayingMusic();
        if (song == null) return;
        for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onMusicSwitch(song);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            song.setDuration(mp.getDuration());
            mp.start();
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) {
                l.onAsyncLoading(true);
                l.onPlayerStart();
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnCompletionListener(mp -> {
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPlayCompletion(song);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onError("error " + what);
            return true;
        });
        try {
            player.setDataSource(song.getSongUrl());
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onAsyncLoading(false);
            player.prepareAsync();
        } catch (Exception e) {
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onError(String.valueOf(e.getMessage()));
        }
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
        bufferedPercent = 0;
    }

    /** Pauses. */
    public void pauseMusic() {
        if (prepared && player.isPlaying()) {
            player.pause();
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPlayerPause();
        }
    }

    /** Resumes. */
    public void resumeMusic() {
        if (prepared && !player.isPlaying()) {
            player.start();
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPlayerStart();
        }
    }

    public void reset() {
        boolean had = player != null;
        release();
        if (had) for (OnPlayerEventListener l : new ArrayList<>(listeners)) l.onPlayerStop();
    }

    /** The library's play state: 3 playing, 4 paused, 1 idle. */
    public int state() { return !prepared ? 1 : player.isPlaying() ? 3 : 4; }

    /** Plays the track delta places away in the queue, if there is one. */
    public void skip(int delta) {
        if (index + delta >= 0 && index + delta < queue.size()) {
            index += delta;
            play();
        }
    }

    /** The track being played, or null. */
    public SongInfo getCurrPlayingMusic() { return index >= 0 && index < queue.size() ? queue.get(index) : null; }

    /** Index of the track being played. */
    public int getCurrPlayingIndex() { return index; }

    public long getProgress() { return prepared ? player.getCurrentPosition() : 0; }

    /** Buffered position. */
    public long getBufferedPosition() { return prepared ? (long) player.getDuration() * bufferedPercent / 100 : 0; }

    public int getDuration() { return prepared ? player.getDuration() : 0; }

    public void seekTo(int position) {
        if (prepared) player.seekTo(position);
    }
}
