package com.galmelix.dhealth.data.bean;

import java.util.List;
import java.io.Serializable;

/**
 * The backend's ReportDetailsBean record, as the screens read it.
 */
public class ReportDetailsBean implements Serializable {
    private String agencyName;
    private List<BodyLesionListBean> bodyLesionList;
    private String checkName;
    private List<PanelListBean> panelList;
    private List<PhotoListBean> photoList;
    private String reportTime;
    private List<SummaryListBean> summaryList;
    private String type;

    public String getAgencyName() {
        return agencyName;
    }

    public List<BodyLesionListBean> getBodyLesionList() {
        return bodyLesionList;
    }

    public String getCheckName() {
        return checkName;
    }

    public List<PanelListBean> getPanelList() {
        return panelList;
    }

    public List<PhotoListBean> getPhotoList() {
        return photoList;
    }

    public String getReportTime() {
        return reportTime;
    }

    public List<SummaryListBean> getSummaryList() {
        return summaryList;
    }

    public String getType() {
        return type;
    }

    public static class BodyLesionListBean implements Serializable {
        private List<String> summaryList;
        private String sysName;

        public List<String> getSummaryList() {
            return summaryList;
        }

        public String getSysName() {
            return sysName;
        }
    }

    public static class PanelListBean implements Serializable {
        private String id;
        private List<ItemListBean> itemList;
        private String name;
        private String value;

        public String getId() {
            return id;
        }

        public List<ItemListBean> getItemList() {
            return itemList;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public static class ItemListBean implements Serializable {
            private String last;
            private String name;
            private String type;

            public void setLast(String last) {
                this.last = last;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }

    public static class PhotoListBean implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class SummaryListBean implements Serializable {
    }
}
