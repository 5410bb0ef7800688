/*
 * Holds the mutable detail of one section, with a getter and setter for each field, and borrows
 * RecommnedScoreBean.AuthorBean as its author type.
 */
package com.galmelix.dhealth.data.bean;

/**
 * The backend's SectionDetailBean record, as the screens read it.
 */
public class SectionDetailBean {

    private RecommnedScoreBean.AuthorBean author;

    public RecommnedScoreBean.AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(RecommnedScoreBean.AuthorBean author) {
        this.author = author;
    }
    private String bigIcon;

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }
    /**
     * content is stored as a plain string; nothing here interprets its format.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
