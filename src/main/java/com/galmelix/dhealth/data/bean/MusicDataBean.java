/*
 * Carries a media selection as plain mutable properties, and it can be written with Java
 * serialization as a whole because its lists are declared as ArrayList of String, and both of
 * those types are serializable.
 */
package com.galmelix.dhealth.data.bean;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The backend's MusicDataBean record, as the screens read it.
 */
public class MusicDataBean implements Serializable {
    private String authorName;
    private String mediaId;
    /**
     * Setters store the caller's list itself rather than a copy, so a change made through either
     * reference shows up in both.
     */
    private ArrayList<String> mediaIdList;
    private ArrayList<String> mediaNameList;
    private int mediaType;
    private ArrayList<String> musicIdList;
    /**
     * Nothing here keeps musicIndex inside any list's bounds or keeps the lists the same length,
     * so code that indexes them must check first.
     */
    private int musicIndex;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public ArrayList<String> getMediaIdList() {
        return mediaIdList;
    }

    public void setMediaIdList(ArrayList<String> mediaIdList) {
        this.mediaIdList = mediaIdList;
    }

    public ArrayList<String> getMediaNameList() {
        return mediaNameList;
    }

    public void setMediaNameList(ArrayList<String> mediaNameList) {
        this.mediaNameList = mediaNameList;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public ArrayList<String> getMusicIdList() {
        return musicIdList;
    }

    public void setMusicIdList(ArrayList<String> musicIdList) {
        this.musicIdList = musicIdList;
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }
}
