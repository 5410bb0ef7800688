package com.galmelix.dhealth.data.bean;

/**
 * Holds a suggestion and a score as strings, alongside two double costs that default to 0.0, so an
 * unset cost cannot be told apart from zero.
 */
public class HealthPointBean {

    private String suggestion;
    private String score;
    /**
     * punchCost and totalCost are independent; nothing here keeps punchCost at or below totalCost.
     */
    private double punchCost;
    private double totalCost;

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public double getPunchCost() {
        return punchCost;
    }

    public void setPunchCost(double punchCost) {
        this.punchCost = punchCost;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }
}
