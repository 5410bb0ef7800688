/*
 * Offers a read-only list entry for a section that shares RecommnedScoreBean.AuthorBean for its
 * author, and its counts are strings, so callers must parse them before comparing or summing.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's SectionListBean record, as the screens read it.
 */
public class SectionListBean {
    private RecommnedScoreBean.AuthorBean author;
    private String id;
    private String learnedUserBase;
    private String lessonCount;
    private String name;
    private String smallIcon;
    /**
     * type is a free string; no values are checked here.
     */
    private String type;

    public RecommnedScoreBean.AuthorBean getAuthor() {
        return author;
    }

    public String getId() {
        return id;
    }

    public String getLearnedUserBase() {
        return learnedUserBase;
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

    public String getType() {
        return type;
    }
}
