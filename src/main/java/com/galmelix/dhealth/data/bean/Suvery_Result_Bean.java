/*
 * Mutable holder for five numbered results, D001 to D005, plus a total, all doubles that read 0.0
 * until their setters are called.
 */
package com.galmelix.dhealth.data.bean;

public class Suvery_Result_Bean {

    private double D001;
    private double D002;
    private double D003;
    private double D004;
    private double D005;
    /**
     * Set independently; nothing here sums the five D fields into it, so it can disagree with
     * them.
     */
    private double total;

    public double getD001() {
        return D001;
    }

    public void setD001(double D001) {
        this.D001 = D001;
    }

    public double getD002() {
        return D002;
    }

    public void setD002(double D002) {
        this.D002 = D002;
    }

    public double getD003() {
        return D003;
    }

    public void setD003(double D003) {
        this.D003 = D003;
    }

    public double getD004() {
        return D004;
    }

    public void setD004(double D004) {
        this.D004 = D004;
    }

    public double getD005() {
        return D005;
    }

    public void setD005(double D005) {
        this.D005 = D005;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
