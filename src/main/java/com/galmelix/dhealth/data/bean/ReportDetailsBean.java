/*
 * Holds one examination report as a tree of nested records: header strings, body-system lesion
 * groups that each carry their own summaries, panels of result items, photos and a top-level
 * summary list. The outer class and every nested class implement Serializable, which Java
 * serialization requires of each object reachable from the report, so the whole tree can be
 * written at once. Most fields are read-only. The setters on panels and items let screens rewrite
 * a value, name, id, type or last flag after loading.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;
import com.chad.library.adapter.base.entity.MultiItemEntity;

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
    /**
     * The elements here are ReportDetailsBean.SummaryListBean, not the class with the same simple
     * name nested in BodyLesionListBean; the two are distinct types even though each holds only a
     * title.
     */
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
        /**
         * Inside BodyLesionListBean, SummaryListBean resolves to the class nested just below,
         * because that inner declaration shadows the outer one.
         */
        private List<SummaryListBean> summaryList;
        private String sysName;

        public List<SummaryListBean> getSummaryList() {
            return summaryList;
        }

        public String getSysName() {
            return sysName;
        }

        public static class SummaryListBean implements Serializable {
            private String title;

            public String getTitle() {
                return title;
            }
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

        /**
         * This is the only setter on a panel, so its value can be overwritten after loading while
         * its id, name and items stay as received.
         */
        public void setValue(String value) {
            this.value = value;
        }

        /** One report item, or a panel's header row (type 1); type is the item type. */
        public static class ItemListBean implements Serializable, MultiItemEntity {
            private int type;
            /**
             * last starts false and changes only through setLast; nothing here derives it from the
             * item's position in itemList.
             */
            private boolean last;
            private String name;
            private String value;
            private String unit;
            private String normalRange;
            private String status;
            private String recordType;

            /**
             * This is the MultiItemEntity method, and that library's multi-type adapter reads it
             * to choose a row layout, so each value passed to setType must match a layout the
             * adapter has registered; the field has no getType of its own.
             */
            @Override
            public int getItemType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public boolean isLast() {
                return last;
            }

            public void setLast(boolean last) {
                this.last = last;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getUnit() {
                return unit;
            }

            public String getNormalRange() {
                return normalRange;
            }

            public String getStatus() {
                return status;
            }

            public String getRecordType() {
                return recordType;
            }
                    private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
}
    }

    public static class PhotoListBean implements Serializable {
        private String url;
        private String name;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class SummaryListBean implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
