/*
 * Carries one catalogue entry for the screens: its name, image, introduction, category, code,
 * counters and a list of AtlasAbListBean items. Only accessors live here and nothing is computed,
 * so each value is whatever was stored into it. Sizes and counts are held as text. Both classes
 * implement Serializable, so the whole object, nested items included, can be passed through Java
 * serialization.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;
import java.io.Serializable;

/**
 * The backend's EncylopeDataBean record, as the screens read it.
 */
public class EncylopeDataBean implements Serializable {
    /**
     * Held as text, so any arithmetic on it needs parsing first, and an unset field reads as null.
     */
    private String abPackSize;
    /**
     * No setter is declared, so within this class the list is only read; if it was never filled,
     * the getter returns null rather than an empty list.
     */
    private List<AtlasAbListBean> atlasAbList;
    private String atlasCode;
    private String category;
    private String currentSize;
    private String image;
    private String introduce;
    private String name;
    /**
     * The only boolean state here; it is false until setPause is called.
     */
    private boolean pause;
    private String point;
    private String totalabSize;

    public String getAbPackSize() {
        return abPackSize;
    }

    public List<AtlasAbListBean> getAtlasAbList() {
        return atlasAbList;
    }

    public String getAtlasCode() {
        return atlasCode;
    }

    public void setAtlasCode(String atlasCode) {
        this.atlasCode = atlasCode;
    }

    public String getCategory() {
        return category;
    }

    public String getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(String currentSize) {
        this.currentSize = currentSize;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public String getPoint() {
        return point;
    }

    public String getTotalabSize() {
        return totalabSize;
    }

    public void setTotalabSize(String totalabSize) {
        this.totalabSize = totalabSize;
    }

    /**
     * Must itself be Serializable because serializing the outer bean also writes the list's
     * elements, and a non-serializable element would throw NotSerializableException.
     */
    public static class AtlasAbListBean implements Serializable {
        private String abCode;
        private String appVersion;
        private String category;
        /**
         * path has a setter but no getter here.
         */
        private String path;
        private String size;
        private String url;
        private String version;

        public String getAbCode() {
            return abCode;
        }

        public void setAbCode(String abCode) {
            this.abCode = abCode;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
