/*
 * Offers a read-only view of a recommended item, whose nested AuthorBean also serves as the author
 * type of SectionDetailBean and SectionListBean, so a change to that nested class reaches those
 * records too.
 */
package com.galmelix.dhealth.data.bean;

/**
 * A recommended course with its author.
 */
public class RecommnedScoreBean {
    private String id;
    private String name;
    private String smallIcon;
    /**
     * lessonCount is a string, so callers must parse it before doing any arithmetic.
     */
    private String lessonCount;
    private AuthorBean author;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public String getLessonCount() {
        return lessonCount;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public static class AuthorBean {
        private String name;
        private String official;

        public String getName() {
            return name;
        }

        public String getOfficial() {
            return official;
        }
    }
}
