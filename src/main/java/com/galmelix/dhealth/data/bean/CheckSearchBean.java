package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's CheckSearchBean record, as the screens read it.
 */
public class CheckSearchBean {
    private List<ExamListBean> examList;
    private List<String> labList;

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public List<String> getLabList() {
        return labList;
    }

    public static class ExamListBean {
        private String id;

        public String getId() {
            return id;
        }

        private String name;

        public String getName() {
            return name;
        }
    }
}
