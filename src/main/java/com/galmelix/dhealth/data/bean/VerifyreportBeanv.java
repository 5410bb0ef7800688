/*
 * Mutable holder for a list of VerfyDetailsBean items and an image URL string, both null until
 * set.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

public class VerifyreportBeanv {
    /**
     * The setter stores the given list by reference, without copying it.
     */
    private List<VerfyDetailsBean> reportCeIteam;
    private String imageUrl;

    public List<VerfyDetailsBean> getReportCeIteam() {
        return reportCeIteam;
    }

    public void setReportCeIteam(List<VerfyDetailsBean> reportCeIteam) {
        this.reportCeIteam = reportCeIteam;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
