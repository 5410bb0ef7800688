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
                    private String category;

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }
            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
            private String type;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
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
            private int total;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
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
            private int total;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
}
}
