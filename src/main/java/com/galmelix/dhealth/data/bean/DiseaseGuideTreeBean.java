/*
 * Models the guide as a recursive tree with a single root topic. Each topic holds a title, a note,
 * a list of makers strings and its own child topics.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The symptom guide tree (assets/DiseaseGuideTree.json): a root topic whose topics nest in turn.
 */
public class DiseaseGuideTreeBean {
    private TopicBean topic;

    public TopicBean getTopic() {
        return topic;
    }

    public void setTopic(TopicBean topic) {
        this.topic = topic;
    }

    public static class TopicBean {
        private String title;
        private String note;
        private List<String> makers;
        /**
         * Nothing here guarantees a non-null list, so a walk down the tree must stop on null as
         * well as on an empty list.
         */
        private List<TopicBean> topics;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public List<String> getMakers() {
            return makers;
        }

        public void setMakers(List<String> makers) {
            this.makers = makers;
        }

        public List<TopicBean> getTopics() {
            return topics;
        }

        public void setTopics(List<TopicBean> topics) {
            this.topics = topics;
        }
    }
}
