package com.galmelix.dhealth.data.bean;

/**
 * The backend's RecommnedScoreBean record, as the screens read it.
 */
public class RecommnedScoreBean {
    private String author;
    private String id;
    private String lessonCount;
    private String name;
    private String smallIcon;

    public String getAuthor() {
        return author;
    }

    public String getId() {
        return id;
    }

    public String getLessonCount() {
        return lessonCount;
    }

    public String getName() {
        return name;
    }

    public String getSmallIcon() {
        return smallIcon;
    }
}
