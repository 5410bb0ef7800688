/*
 * Describes one health result row: a code, name, sequence number, type text, an id and a list of
 * AttributeListBean values, each with its input time. It also serves as a row in a multi-type
 * list, where its item type chooses the layout. Both classes are Serializable, so the bean and its
 * list elements can be passed through Java serialization together.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * The backend's HealthResultBean record, as the screens read it.
 */
public class HealthResultBean implements Serializable, MultiItemEntity {
    private List<AttributeListBean> attributeList;
    private String code;
    private String name;
    private int seqNo;
    private String type;
    /**
     * Has no getter besides getItemType and defaults to 0 until setTypeStatus is called; it is
     * separate from the type text.
     */
    private int typeStatus;

    /** The item type is the type status. */
    @Override
    public int getItemType() {
        return typeStatus;
    }

    public List<AttributeListBean> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List<AttributeListBean> attributeList) {
        this.attributeList = attributeList;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getType() {
        return type;
    }

    public void setTypeStatus(int typeStatus) {
        this.typeStatus = typeStatus;
    }

    public static class AttributeListBean implements Serializable {
        private String inputTime;
        private String value;

        public String getInputTime() {
            return inputTime;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * Declared after the nested class but still a field of the outer bean.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
