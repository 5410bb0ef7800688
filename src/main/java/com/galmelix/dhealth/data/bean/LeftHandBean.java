/*
 * Wraps one user message made of age, gender, department, id, timestamp and an attachment holding
 * a raw sentence. Both nested classes are static, so each can be built on its own; UserMessageBean
 * has only a full constructor, while AttachmentBean has only the default one.
 */
package com.galmelix.dhealth.data.bean;

public class LeftHandBean {


    private UserMessageBean userMessage;

    public UserMessageBean getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(UserMessageBean userMessage) {
        this.userMessage = userMessage;
    }

    public static class UserMessageBean {

        private String age;
        private String gender;
        private String department;
        private String user_id;
        /**
         * user_id and timestamp are plain strings, and no format is checked.
         */
        private String timestamp;
        /**
         * Field name attachment_dict differs from its type name; the attachment is held by
         * reference and may be null.
         */
        private AttachmentBean attachment_dict;

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        /**
         * Only constructor, so every instance starts with all six values set; a null for any of
         * them is stored as is, and code that needs a no-argument constructor cannot build this
         * class.
         */
        public UserMessageBean(String age, String gender, String department, String user_id, String timestamp, AttachmentBean attachment_dict) {
            this.age = age;
            this.gender = gender;
            this.department = department;
            this.user_id = user_id;
            this.timestamp = timestamp;
            this.attachment_dict = attachment_dict;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public AttachmentBean getAttachment_dict() {
            return attachment_dict;
        }

        public void setAttachment_dict(AttachmentBean attachment_dict) {
            this.attachment_dict = attachment_dict;
        }

    }

    public static class AttachmentBean {

        private String raw_sentence;

        public String getRaw_sentence() {
            return raw_sentence;
        }

        public void setRaw_sentence(String raw_sentence) {
            this.raw_sentence = raw_sentence;
        }
    }
}
