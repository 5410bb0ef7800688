package com.galmelix.dhealth.data.bean;

/**
 * The backend's IsOpenYouzanMallInfo record, as the screens read it.
 */
public class IsOpenYouzanMallInfo {

}
