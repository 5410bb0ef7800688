/*
 * Getter-only, with no constructor or setter, so imageResorce and progress read 0 and the strings
 * read null until written from outside.
 */
package com.galmelix.dhealth.data.bean;

/**
 * A course card: lecturer, description, picture and progress.
 */
public class CouponBean {
    private String authorName;
    private String desc;
    private int imageResorce;
    private int progress;

    public String getAuthorName() {
        return authorName;
    }

    public String getDesc() {
        return desc;
    }

    public int getImageResorce() {
        return imageResorce;
    }

    public int getProgress() {
        return progress;
    }
}
