/* Stand-in for MusicLibrary (com.lzx.musiclibrary; an audio player library, not served): the members the app calls, playing through android.media.MediaPlayer. */
package com.lzx.musiclibrary.aidl.model;

/** A track: id, name, cover and address. */
public class SongInfo {
    private String songId = "";
    private String songName;
    private String songCover;
    private String songUrl;
    private long duration;

    public void setSongCover(String cover) { songCover = cover; }
    public void setSongId(String id) { songId = id; }
    public void setSongName(String name) { songName = name; }
    public void setSongUrl(String url) { songUrl = url; }

    public String getSongId() { return songId; }
    public String getSongName() { return songName; }
    public String getSongCover() { return songCover; }
    public long getDuration() { return duration; }

    public String getSongUrl() { return songUrl; }
    public void setDuration(long duration) { this.duration = duration; }
}
