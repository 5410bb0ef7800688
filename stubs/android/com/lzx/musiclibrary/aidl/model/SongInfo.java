/* Stand-in for MusicLibrary (com.lzx.musiclibrary; an audio player library, not served): the members the app calls, under the names the app uses, playing through android.media.MediaPlayer. */
package com.lzx.musiclibrary.aidl.model;

/** A track: id, name, cover and address. */
public class SongInfo {
    private String songId = "";
    private String songName;
    private String songCover;
    private String songUrl;
    private long duration;

    public void a(String cover) { songCover = cover; }
    public void b(String id) { songId = id; }
    public void c(String name) { songName = name; }
    public void d(String url) { songUrl = url; }

    public String g() { return songId; }
    public String h() { return songName; }
    public String e() { return songCover; }
    public long c() { return duration; }

    public String getSongUrl() { return songUrl; }
    public void setDuration(long duration) { this.duration = duration; }
}
