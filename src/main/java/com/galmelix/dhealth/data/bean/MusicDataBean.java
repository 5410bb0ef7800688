package com.galmelix.dhealth.data.bean;

import java.util.List;
import java.io.Serializable;

/**
 * The backend's MusicDataBean record, as the screens read it.
 */
public class MusicDataBean implements Serializable {
    private String authorName;
    private String mediaId;
    private List<String> mediaIdList;
    private List<String> mediaNameList;
    private String mediaType;
    private List<String> musicIdList;
    private String musicIndex;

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

    public List<String> getMediaIdList() {
        return mediaIdList;
    }

    public void setMediaIdList(List<String> mediaIdList) {
        this.mediaIdList = mediaIdList;
    }

    public List<String> getMediaNameList() {
        return mediaNameList;
    }

    public void setMediaNameList(List<String> mediaNameList) {
        this.mediaNameList = mediaNameList;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public List<String> getMusicIdList() {
        return musicIdList;
    }

    public void setMusicIdList(List<String> musicIdList) {
        this.musicIdList = musicIdList;
    }

    public String getMusicIndex() {
        return musicIndex;
    }

    public void setMusicIndex(String musicIndex) {
        this.musicIndex = musicIndex;
    }
}
