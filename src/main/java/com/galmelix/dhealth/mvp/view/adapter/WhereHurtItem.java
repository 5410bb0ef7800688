/*
 * Row model for a multi-type list. It holds a code, a level list, a progress value, a count and a
 * plus flag, and it reports its view type from the type string.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class WhereHurtItem implements MultiItemEntity {

    private List<String> levelList;

    private String code;


    /**
     * These are plain holders with no checks, and their setters accept any value, including null
     * lists and strings.
     */
    private float progress;

    private boolean plus;
    private int count;
    private String type; // "sys" marks a body system item

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isPlus() {
        return plus;
    }

    public void setPlus(boolean isplus) {
        this.plus = isplus;
    }


    public List<String> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<String> levelList) {
        this.levelList = levelList;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String mType) {
        this.type = mType;
    }

    /**
     * Because the literal is the receiver of equals, a null type returns 2 instead of throwing.
     */
    @Override
    public int getItemType() {
        // "sys" items use view type 1, all others view type 2
        if ("sys".equals(type)) {
            return 1;
        }
        return 2;
    }
}
