/*
 * Represents one card setting for an expandable multi-type list. It records ids, code, name, type,
 * order, timestamps and a selected flag, and it reports both its item type and its level from
 * whether a module code is present. Extending AbstractExpandableItem lets Home_Defined_Bean
 * children be nested under it.
 */
package com.galmelix.dhealth.data.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class Home_Defined_Bean extends AbstractExpandableItem<Home_Defined_Bean> implements Serializable, MultiItemEntity {

    /**
     * 是否已选
     */
    private boolean select = false;
    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 更新时间
     */
    private String updateTime;

    /**
     * 是否默认
     */
    private String isDefault;
    /**
     * 卡片编码
     */
    private String moduleCode;

    /**
     * 卡片ID
     */
    private long moduleId;

    /**
     * 卡片名字
     */
    private String moduleName;

    /**
     * 卡片类型
     */
    private String moduleType;

    /**
     * 卡片顺序
     */
    private String sequenceNo;

    /**
     * 用户ID
     */
    private long userId;

    /**
     * Has its own accessors, ismExpandable and setmExpandable; neither getItemType nor getLevel
     * reads it.
     */
    private boolean mExpandable = false;

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * select starts false and changes only through setSelect.
     */
    public boolean isSelect() {
        return select;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * Order is kept as a String, so comparing two values directly orders them as text, e.g. "10"
     * before "2".
     */
    public String getSequenceNo() {
        return sequenceNo;
    }


    public boolean ismExpandable() {
        return mExpandable;
    }

    public void setmExpandable(boolean mExpandable) {
        this.mExpandable = mExpandable;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * 有卡片编码时为1，否则为0
     */

    @Override
    public int getItemType() {
        // Null and "" both give 0; any non-empty code, even a single space, gives 1, because
        // TextUtils.isEmpty only tests length.
        if (getModuleCode() != null && !TextUtils.isEmpty(getModuleCode())) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Repeats the getItemType test, so level always equals item type: coded cards sit at level 1
     * and uncoded ones at level 0. Changing one condition without the other breaks that match.
     */
    @Override
    public int getLevel() {
        if (getModuleCode() != null && !TextUtils.isEmpty(getModuleCode())) {
            return 1;
        } else {
            return 0;
        }
    }


}
