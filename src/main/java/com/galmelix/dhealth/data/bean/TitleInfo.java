package com.galmelix.dhealth.data.bean;

/**
 * The backend's TitleInfo record, as the screens read it.
 */
public class TitleInfo {

}
