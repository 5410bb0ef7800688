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
}
}
