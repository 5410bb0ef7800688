package com.galmelix.dhealth.data.bean;

/**
 * The backend's History_Disease_Bean record, as the screens read it.
 */
public class History_Disease_Bean {
    private String allergy;
    private String disease;
    private String drug;
    private FamilyBean family;
    private String operation;

    public String getAllergy() {
        return allergy;
    }

    public String getDisease() {
        return disease;
    }

    public String getDrug() {
        return drug;
    }

    public FamilyBean getFamily() {
        return family;
    }

    public String getOperation() {
        return operation;
    }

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
        private String dTitle;
        private String dieaseArr;
        private String otherTitle;
        private String title;

        public String getDTitle() {
            return dTitle;
        }

        public String getDieaseArr() {
            return dieaseArr;
        }

        public String getOtherTitle() {
            return otherTitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
