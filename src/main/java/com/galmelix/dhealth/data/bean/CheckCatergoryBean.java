/*
 * Splits categories into exam and lab lists. The two element types carry the same four fields:
 * code, icon, image and name. They stay separate types, so one cannot be passed where the other is
 * expected.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's CheckCatergoryBean record, as the screens read it.
 */
public class CheckCatergoryBean {
    private List<ExamCategoryListBean> examCategoryList;
    private List<LabCategoryListBean> labCategoryList;

    public List<ExamCategoryListBean> getExamCategoryList() {
        return examCategoryList;
    }

    public List<LabCategoryListBean> getLabCategoryList() {
        return labCategoryList;
    }

    /**
     * Getter-only, so its fields keep null until written from outside.
     */
    public static class ExamCategoryListBean {
        private String code;
        private String icon;
        private String image;
        private String name;

        public String getCode() {
            return code;
        }

        public String getIcon() {
            return icon;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Unlike ExamCategoryListBean, each field here has a setter declared beside it, so a lab
     * category can be built or edited in code, while an exam category can only be read.
     */
    public static class LabCategoryListBean {
            private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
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
}
