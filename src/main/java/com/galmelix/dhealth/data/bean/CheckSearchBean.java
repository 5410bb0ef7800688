/*
 * Search hits come back as two lists, exams and labs.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's CheckSearchBean record, as the screens read it.
 */
public class CheckSearchBean {
    private List<ExamListBean> examList;
    /**
     * labList reuses ExamListBean, so a lab hit and an exam hit share one type with id and name.
     */
    private List<ExamListBean> labList;

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public List<ExamListBean> getLabList() {
        return labList;
    }

    public static class ExamListBean {
        /**
         * A primitive int, so an absent id reads 0.
         */
        private int id;

        public int getId() {
            return id;
        }

        private String name;

        public String getName() {
            return name;
        }
    }
}
