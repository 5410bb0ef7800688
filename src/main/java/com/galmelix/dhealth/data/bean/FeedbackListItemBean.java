/*
 * Wraps a page of feedback entries; each ListBean carries the author's name and avatar, the
 * creation time, the feedback text and the reply text, all read-only.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's FeedbackListItemBean record, as the screens read it.
 */
public class FeedbackListItemBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String avatar;
        /**
         * The time is kept as text exactly as stored, with no parsing or time zone handling here.
         */
        private String createTime;
        private String feedback;
        private String name;
        private String replyContent;

        public String getAvatar() {
            return avatar;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getFeedback() {
            return feedback;
        }

        public String getName() {
            return name;
        }

        public String getReplyContent() {
            return replyContent;
        }
    }
}
