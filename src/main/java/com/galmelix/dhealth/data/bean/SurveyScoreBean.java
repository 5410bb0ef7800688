/*
 * Mutable holder for one survey's scores: six per-area integer scores, a total, a creation time
 * and an empty marker, each read and written through a plain getter and setter.
 */
package com.galmelix.dhealth.data.bean;

public class SurveyScoreBean {

    private int body;
    private String createTime;
    private int diet;
    private int habit;
    /**
     * Kept as a String, not a boolean, so callers must compare its text; it is null until set.
     */
    private String isEmpty;
    private int mental;
    private int sleep;
    private int sport;
    /**
     * Stored on its own and never computed from the six area scores, so changing one of them
     * leaves total as it was.
     */
    private int total;

    public int getBody() {
        return body;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDiet() {
        return diet;
    }

    public void setDiet(int diet) {
        this.diet = diet;
    }

    public int getHabit() {
        return habit;
    }

    public void setHabit(int habit) {
        this.habit = habit;
    }

    public String getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(String isEmpty) {
        this.isEmpty = isEmpty;
    }

    public int getMental() {
        return mental;
    }

    public void setMental(int mental) {
        this.mental = mental;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
