package com.galmelix.dhealth.data.bean;

/**
 * The backend's TabEntity record, as the screens read it.
 */
public class TabEntity {

}
