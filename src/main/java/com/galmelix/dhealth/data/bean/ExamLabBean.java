/*
 * Groups two lists, exam and lab, that share the same ExamBean shape (a name and an introduction);
 * only getters exist, so an unset list reads as null.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's ExamLabBean record, as the screens read it.
 */
public class ExamLabBean {
    private List<ExamBean> exam;
    private List<ExamBean> lab;

    public List<ExamBean> getExam() {
        return exam;
    }

    public List<ExamBean> getLab() {
        return lab;
    }

    public static class ExamBean {
        private String name;
        private String intro;

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }
    }
}
