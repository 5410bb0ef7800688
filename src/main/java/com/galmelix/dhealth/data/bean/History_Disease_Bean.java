/*
 * Five history kinds, allergy, disease, drug, family and operation, share the same FamilyBean
 * shape: a title, a second title, a title for other input and a list of DieaseArrBean choices.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The medical history choices (assets/HistoryDisease.json): for each kind of history, its title
 * and the items to choose from.
 */
public class History_Disease_Bean {
    /**
     * Each getter returns null for a kind that is missing from the loaded data.
     */
    private FamilyBean allergy;
    private FamilyBean disease;
    private FamilyBean drug;
    private FamilyBean family;
    private FamilyBean operation;

    public FamilyBean getAllergy() {
        return allergy;
    }

    public FamilyBean getDisease() {
        return disease;
    }

    public FamilyBean getDrug() {
        return drug;
    }

    public FamilyBean getFamily() {
        return family;
    }

    public FamilyBean getOperation() {
        return operation;
    }

    /**
     * One choice: its name is read-only, and its selected flag is the only mutable state in this
     * file, defaulting to false.
     */
    public static class DieaseArrBean {
        private String name;
        private boolean selected;

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class FamilyBean {
        private String title;
        private String dTitle;
        private String otherTitle;
        /**
         * An unset list reads as null, so check for null before iterating.
         */
        private List<DieaseArrBean> dieaseArr;

        public String getTitle() {
            return title;
        }

        public String getOtherTitle() {
            return otherTitle;
        }

        public String getDTitle() {
            return dTitle;
        }

        public List<DieaseArrBean> getDieaseArr() {
            return dieaseArr;
        }
    }
}
