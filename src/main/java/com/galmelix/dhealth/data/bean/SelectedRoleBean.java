/*
 * Describes one role a user can pick, with read-only profile strings and a selected flag as its
 * only mutable field, and as a Serializable object it carries that flag's current value when
 * written.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's SelectedRoleBean record, as the screens read it.
 */
public class SelectedRoleBean implements Serializable {
    private String age;
    private String avatar;
    private String code;
    private String gender;
    private String name;
    private String relationType;
    /**
     * selected starts false and changes only through setSelected; nothing here clears other roles
     * when one is picked.
     */
    private boolean selected;

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCode() {
        return code;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getRelationType() {
        return relationType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
