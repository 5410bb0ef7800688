/*
 * Holds one list of encyclopedia entries, each with category, icon, name, an int type and a text
 * id.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's DiseaseEncyclopediaBean record, as the screens read it.
 */
public class DiseaseEncyclopediaBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String category;
        private String icon;
        private String name;
        /**
         * A primitive int, so an entry whose type was never set reads 0.
         */
        private int type;

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public int getType() {
            return type;
        }

        /**
         * id has a getter but no setter, unlike the other fields, so code that builds an entry by
         * hand leaves it null.
         */
        private String id;

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
