package com.galmelix.dhealth.data.bean;

/**
 * The backend's LeftReportBean record, as the screens read it.
 */
public class LeftReportBean {

}
