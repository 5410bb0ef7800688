/*
 * Groups backend modules into three lists that share one element type, DataListBean. Only getters
 * are declared, so a list left unset reads as null rather than empty.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's AllModuleBean record, as the screens read it.
 */
public class AllModuleBean {
    private List<DataListBean> baseList;
    private List<DataListBean> dataList;
    private List<DataListBean> reportList;

    public List<DataListBean> getBaseList() {
        return baseList;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public List<DataListBean> getReportList() {
        return reportList;
    }

    public static class DataListBean {
        private String moduleCode;
        /**
         * A primitive long, so an absent id reads as 0, not null.
         */
        private long moduleId;
        private String moduleName;
        private String moduleType;

        public String getModuleCode() {
            return moduleCode;
        }

        public long getModuleId() {
            return moduleId;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getModuleType() {
            return moduleType;
        }
    }
}
