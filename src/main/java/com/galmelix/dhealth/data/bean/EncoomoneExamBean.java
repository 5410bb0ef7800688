/*
 * Wraps a list of exam entries with id, name and intro. These are the fields of
 * EncyclopediaSearchBean.ExamBean.ListBean, kept as a separate type.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's EncoomoneExamBean record, as the screens read it.
 */
public class EncoomoneExamBean {
    private java.util.List<ListExamBean> list;

    public java.util.List<ListExamBean> getList() {
        return list;
    }


    public static class ListExamBean {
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
