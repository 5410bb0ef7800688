package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's AllModuleBean record, as the screens read it.
 */
public class AllModuleBean {
    private List<String> baseList;
    private List<DataListBean> dataList;
    private List<String> reportList;

    public List<String> getBaseList() {
        return baseList;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public List<String> getReportList() {
        return reportList;
    }

    public static class DataListBean {
        private String moduleCode;
        private String moduleId;
        private String moduleName;
        private String moduleType;

        public String getModuleCode() {
            return moduleCode;
        }

        public String getModuleId() {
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
