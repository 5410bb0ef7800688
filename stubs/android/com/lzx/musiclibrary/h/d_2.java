/* Stand-in for MusicLibrary (com.lzx.musiclibrary; an audio player library, not served): the members the app calls, under the names the app uses, playing through android.media.MediaPlayer. */
package com.lzx.musiclibrary.h;

import android.media.MediaPlayer;

import com.lzx.musiclibrary.aidl.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

/** The one player: a play queue, the current track and the listeners of its events. */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private final List<com.lzx.musiclibrary.c.a.d_2> listeners = new ArrayList<>();
    private final List<SongInfo> queue = new ArrayList<>();
    private int index;
    private MediaPlayer player;
    private boolean prepared;
    private int bufferedPercent;

    public static d_2 a() { return INSTANCE; }

    public void a(com.lzx.musiclibrary.c.a.d_2 listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Forgets every listener. */
    public void i() { listeners.clear(); }

    /** Plays the queue from the given index. */
    public void b(List<SongInfo> songs, int index) {
        queue.clear();
        queue.addAll(songs);
        this.index = index;
        play();
    }

    private void play() {
        release();
        SongInfo song = o();
        if (song == null) return;
        for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onMusicSwitch(song);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            song.setDuration(mp.getDuration());
            mp.start();
            for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) {
                l.onAsyncLoading(true);
                l.onPlayerStart();
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnCompletionListener(mp -> {
            for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onPlayCompletion(song);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onError("error " + what);
            return true;
        });
        try {
            player.setDataSource(song.getSongUrl());
            for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onAsyncLoading(false);
            player.prepareAsync();
        } catch (Exception e) {
            for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onError(String.valueOf(e.getMessage()));
        }
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
        bufferedPercent = 0;
    }

    /** Pauses. */
    public void t() {
        if (prepared && player.isPlaying()) {
            player.pause();
            for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onPlayerPause();
        }
    }

    /** Resumes. */
    public void j() {
        if (prepared && !player.isPlaying()) {
            player.start();
            for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onPlayerStart();
        }
    }

    public void reset() {
        boolean had = player != null;
        release();
        if (had) for (com.lzx.musiclibrary.c.a.d_2 l : new ArrayList<>(listeners)) l.onPlayerStop();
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
    public SongInfo o() { return index >= 0 && index < queue.size() ? queue.get(index) : null; }

    /** Index of the track being played. */
    public int l() { return index; }

    public long getProgress() { return prepared ? player.getCurrentPosition() : 0; }

    /** Buffered position. */
    public long f() { return prepared ? (long) player.getDuration() * bufferedPercent / 100 : 0; }

    public int getDuration() { return prepared ? player.getDuration() : 0; }

    public void seekTo(int position) {
        if (prepared) player.seekTo(position);
    }
}
