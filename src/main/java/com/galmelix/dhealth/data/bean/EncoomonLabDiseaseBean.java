/*
 * Wraps a list of lab entries with id, name and intro. These are the fields of
 * EncyclopediaSearchBean.LabBean.ListBean, held in a separate type that does not convert to it.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's EncoomonLabDiseaseBean record, as the screens read it.
 */
public class EncoomonLabDiseaseBean {
    private java.util.List<ListLabBean> list;

    public java.util.List<ListLabBean> getList() {
        return list;
    }


    public static class ListLabBean {
        private String intro;
        private String name;

        public String getIntro() {
            return intro;
        }

        public String getName() {
            return name;
        }
            /**
             * Only id has a setter, and an unset id reads 0.
             */
            private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
}
}
