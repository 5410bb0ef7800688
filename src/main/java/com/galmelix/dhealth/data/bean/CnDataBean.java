/*
 * Pairs a flat list of part names with a list of systems. Each system holds a code and its own
 * list of level strings, and all lists read null when unset.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's CnDataBean record, as the screens read it.
 */
public class CnDataBean {
    private List<String> partList;
    private List<SystemListBean> systemList;

    public List<String> getPartList() {
        return partList;
    }

    public List<SystemListBean> getSystemList() {
        return systemList;
    }

    public static class SystemListBean {
        private String code;
        private List<String> levelList;

        public String getCode() {
            return code;
        }

        public List<String> getLevelList() {
            return levelList;
        }
    }
}
