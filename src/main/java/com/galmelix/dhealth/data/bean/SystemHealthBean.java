/*
 * Serializable holder pairing a title with a list of text lines and a list of AnilsysDataBean
 * entries, built through a single three-argument constructor.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization succeeds only if the runtime list objects and every AnilsysDataBean they hold are
 * serializable too.
 */
public class SystemHealthBean implements Serializable {
    private String title;//标题
    private List<String> lisContent;
    private List<AnilsysDataBean> anilsysDataBeans;

    public SystemHealthBean(String title, List<String> lisContent, List<AnilsysDataBean> anilsysDataBeans) {
        this.title = title;
        // The constructor and setters keep the caller's lists by reference, so later changes to
        // those lists show here.
        this.lisContent = lisContent;
        this.anilsysDataBeans = anilsysDataBeans;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getLisContent() {
        return lisContent;
    }

    public void setLisContent(List<String> lisContent) {
        this.lisContent = lisContent;
    }

    public List<AnilsysDataBean> getAnilsysDataBeans() {
        return anilsysDataBeans;
    }

    public void setAnilsysDataBeans(List<AnilsysDataBean> anilsysDataBeans) {
        this.anilsysDataBeans = anilsysDataBeans;
    }
}
