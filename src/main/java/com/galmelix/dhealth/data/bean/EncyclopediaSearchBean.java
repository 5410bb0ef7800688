/*
 * Groups one search's results into four independent parts, each a total plus a list of its own
 * ListBean type. All fields are read-only here, and any part the record lacks reads as null. Check
 * getAtlas, getDisease, getExam and getLab before calling into them.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * One search over the encyclopedia: for each kind (3D atlas, disease, exam, lab) the number of
 * hits and the hits themselves.
 */
public class EncyclopediaSearchBean {
    private AtlasBean atlas;
    private DiseaseBean disease;
    private ExamBean exam;
    private LabBean lab;

    public AtlasBean getAtlas() {
        return atlas;
    }

    public DiseaseBean getDisease() {
        return disease;
    }

    public ExamBean getExam() {
        return exam;
    }

    public LabBean getLab() {
        return lab;
    }

    public static class AtlasBean {
        /**
         * total is a stored number, not list.size(). Nothing here keeps the two equal, so read it
         * as reported, not counted.
         */
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Each kind declares its own ListBean, so refer to them through the outer class, e.g.
         * EncyclopediaSearchBean.AtlasBean.ListBean, because the short names clash.
         */
        public static class ListBean {
            private String atlasCode;
            private String image;
            /**
             * abPackSize and point are kept as text and not parsed here.
             */
            private String abPackSize;
            private String point;
            private String name;
            private String introduce;

            public String getAtlasCode() {
                return atlasCode;
            }

            public String getImage() {
                return image;
            }

            public String getAbPackSize() {
                return abPackSize;
            }

            public String getPoint() {
                return point;
            }

            public String getName() {
                return name;
            }

            public String getIntroduce() {
                return introduce;
            }
        }
    }

    public static class DiseaseBean {
        /**
         * As with atlas, total may differ from the list's length.
         */
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * Disease, exam and lab hits carry an int id, while atlas hits carry a text atlasCode
             * and no id.
             */
            private int id;
            private String name;
            private String description;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }
        }
    }

    public static class ExamBean {
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Same fields as the lab ListBean, but a separate type, so exam and lab hits cannot share
         * one typed list.
         */
        public static class ListBean {
            private int id;
            private String name;
            private String intro;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIntro() {
                return intro;
            }
        }
    }

    public static class LabBean {
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            private String name;
            private String intro;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIntro() {
                return intro;
            }
        }
    }
}
