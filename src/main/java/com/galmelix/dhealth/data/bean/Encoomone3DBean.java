/*
 * Wraps a list of 3D atlas entries whose six text fields match
 * EncyclopediaSearchBean.AtlasBean.ListBean. The two types are still distinct, so a list of one
 * cannot be passed where the other is expected.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's Encoomone3DBean record, as the screens read it.
 */
public class Encoomone3DBean {
    private java.util.List<List3DbdBean> list;

    public java.util.List<List3DbdBean> getList() {
        return list;
    }


    public static class List3DbdBean {
        private String abPackSize;
        private String image;
        private String introduce;
        private String name;
        private String point;

        public String getAbPackSize() {
            return abPackSize;
        }

        public String getImage() {
            return image;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getName() {
            return name;
        }

        public String getPoint() {
            return point;
        }
            /**
             * atlasCode alone has a setter; the other five fields are read-only here.
             */
            private String atlasCode;

        public String getAtlasCode() {
            return atlasCode;
        }

        public void setAtlasCode(String atlasCode) {
            this.atlasCode = atlasCode;
        }
}
}
