/*
 * Holds one structure's detail page: descriptive strings, an image and size, a list of
 * EncylopeDataBean.AtlasAbListBean items, and lists of related atlases, diseases, exams, lab
 * tests, parts and systems. Apart from the two int counters and the setters on the nested related
 * records, every field is read-only. The class and its nested types implement Serializable.
 * Writing an instance also needs every element of its lists to be serializable, the
 * AtlasAbListBean items included.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;
import java.io.Serializable;

/**
 * The backend's StructorDetailsBean record, as the screens read it.
 */
public class StructorDetailsBean implements Serializable {
    private List<EncylopeDataBean.AtlasAbListBean> atlasAbList;
    private String atlasCode;
    private String category;
    /**
     * currentSize and totalabSize are settable ints, unlike the string size field; nothing here
     * keeps currentSize within totalabSize.
     */
    private int currentSize;
    private String detail;
    private String image;
    private String introduce;
    /**
     * isCharge is a string, not a boolean, so callers have to compare its text.
     */
    private String isCharge;
    private String name;
    private String point;
    private String precision;
    private List<RelateAtlasListBean> relateAtlasList;
    private List<RelateDiseaseListBean> relateDiseaseList;
    /**
     * Exams and lab tests share the element type RelateVeriCheckean, so items from the two lists
     * look alike, and only the list they came from or their own type field tells them apart.
     */
    private List<RelateVeriCheckean> relateExamList;
    private List<RelateVeriCheckean> relateLabList;
    /**
     * Parts and systems are bare strings with no id, unlike the related diseases and checks.
     */
    private List<String> relatePartList;
    private List<String> relateSystemList;
    private String size;
    private int totalabSize;

    public List<EncylopeDataBean.AtlasAbListBean> getAtlasAbList() {
        return atlasAbList;
    }

    public String getAtlasCode() {
        return atlasCode;
    }

    public String getCategory() {
        return category;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public String getDetail() {
        return detail;
    }

    public String getImage() {
        return image;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIsCharge() {
        return isCharge;
    }

    public String getName() {
        return name;
    }

    public String getPoint() {
        return point;
    }

    public String getPrecision() {
        return precision;
    }

    public List<RelateAtlasListBean> getRelateAtlasList() {
        return relateAtlasList;
    }

    public List<RelateDiseaseListBean> getRelateDiseaseList() {
        return relateDiseaseList;
    }

    public List<RelateVeriCheckean> getRelateExamList() {
        return relateExamList;
    }

    public List<RelateVeriCheckean> getRelateLabList() {
        return relateLabList;
    }

    public List<String> getRelatePartList() {
        return relatePartList;
    }

    public List<String> getRelateSystemList() {
        return relateSystemList;
    }

    public String getSize() {
        return size;
    }

    public int getTotalabSize() {
        return totalabSize;
    }

    public void setTotalabSize(int totalabSize) {
        this.totalabSize = totalabSize;
    }

    /**
     * Each related atlas has setters for its code, image and name, so a caller can build one
     * locally as well as read it.
     */
    public static class RelateAtlasListBean implements Serializable {
            private String atlasCode;

        public String getAtlasCode() {
            return atlasCode;
        }

        public void setAtlasCode(String atlasCode) {
            this.atlasCode = atlasCode;
        }
        private String image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
}

    /**
     * Only id has a setter here; name stays as loaded.
     */
    public static class RelateDiseaseListBean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
            private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
}

    public static class RelateVeriCheckean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
            private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
        /**
         * type is an int whose values are not defined here, and it is 0 when never set.
         */
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
}
}
