package com.galmelix.dhealth.data.bean;

/**
 * The backend's SectionDetailBean record, as the screens read it.
 */
public class SectionDetailBean {

}
