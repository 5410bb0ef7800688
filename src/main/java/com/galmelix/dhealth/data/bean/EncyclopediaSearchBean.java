package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's EncyclopediaSearchBean record, as the screens read it.
 */
public class EncyclopediaSearchBean {
    private List<AtlasBean> atlas;
    private String disease;
    private ExamBean exam;
    private LabBean lab;

    public List<AtlasBean> getAtlas() {
        return atlas;
    }

    public String getDisease() {
        return disease;
    }

    public ExamBean getExam() {
        return exam;
    }

    public LabBean getLab() {
        return lab;
    }

    public static class AtlasBean {

        public static class ListBean {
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
        }
    }

    public static class ExamBean {

        public static class ListBean {
            private String intro;
            private String name;

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }
        }
    }

    public static class LabBean {

        public static class ListBean {
            private String intro;
            private String name;

            public String getIntro() {
                return intro;
            }

            public String getName() {
                return name;
            }
        }
    }
}
