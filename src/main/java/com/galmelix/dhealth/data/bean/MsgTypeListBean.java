/*
 * Wraps a list of message-type entries, each with a creation time, status and type as read-only
 * text; an unset list reads as null.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's MsgTypeListBean record, as the screens read it.
 */
public class MsgTypeListBean {
    private java.util.List<ListBean> list;

    public java.util.List<ListBean> getList() {
        return list;
    }


    public static class ListBean {
        private String createTime;
        private String status;
        private String type;

        public String getCreateTime() {
            return createTime;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }
    }
}
