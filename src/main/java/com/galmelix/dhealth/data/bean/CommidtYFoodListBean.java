/*
 * Holds one list of entries, each an id and a price.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The backend's CommidtYFoodListBean record, as the screens read it.
 */
public class CommidtYFoodListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        /**
         * price is text, so it must be parsed before any sum or comparison.
         */
        private String price;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }
    }
}
