/*
 * Wraps a list of diseases, each with id, name and description. These are the same fields as
 * EncyclopediaSearchBean.DiseaseBean.ListBean, though the two are separate types.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's EncoomonDiseaseBean record, as the screens read it.
 */
public class EncoomonDiseaseBean {
    private java.util.List<ListDiseaseBean> list;

    public java.util.List<ListDiseaseBean> getList() {
        return list;
    }


    public static class ListDiseaseBean {
        private String description;
        private String name;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }
            /**
             * Primitive int, so an unset id reads 0.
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
