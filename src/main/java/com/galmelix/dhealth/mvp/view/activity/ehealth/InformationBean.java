package com.galmelix.dhealth.mvp.view.activity.ehealth;

/**
 * Answer of getInformation.
 */
public class InformationBean {
}
