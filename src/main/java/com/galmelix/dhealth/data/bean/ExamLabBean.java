package com.galmelix.dhealth.data.bean;

/**
 * The backend's ExamLabBean record, as the screens read it.
 */
public class ExamLabBean {
    private ExamBean exam;
    private String lab;

    public ExamBean getExam() {
        return exam;
    }

    public String getLab() {
        return lab;
    }

    public static class ExamBean {
    }
}
