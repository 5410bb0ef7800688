/*
 * Splits dishes into breakfast, lunch and supper lists of Mealv3Bean. Each Mealv3Bean also works
 * as a row of a multi-type list: getItemType hands its type to a BaseRecyclerViewAdapterHelper
 * adapter, which uses it to pick the row layout.
 */
package com.galmelix.dhealth.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * The day's recommended dishes by meal.
 */
public class FoodMealv3Bean {
    private List<Mealv3Bean> breakfast;
    private List<Mealv3Bean> lunch;
    private List<Mealv3Bean> supper;

    /**
     * Each list getter returns null when that meal was never filled.
     */
    public List<Mealv3Bean> getBreakfast() {
        return breakfast;
    }

    public List<Mealv3Bean> getLunch() {
        return lunch;
    }

    public List<Mealv3Bean> getSupper() {
        return supper;
    }

    /** One dish, or a meal's header (type 0) or a dish (type 1) in the plan list. */
    public static class Mealv3Bean implements MultiItemEntity {
        /**
         * Defaults to 0, so a bean whose setType was never called reports type 0, the header type.
         */
        private int type;
        private String id;
        private String name;
        /**
         * Has a setter but no getter here.
         */
        private String meal;
        private String quantity;
        /**
         * The nutrition numbers are doubles that default to 0.0; of these, only cal can be changed
         * after creation.
         */
        private double weight;
        private double cal;
        private double carb;
        private double fat;
        private double protein;

        @Override
        public int getItemType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMeal(String meal) {
            this.meal = meal;
        }

        public String getQuantity() {
            return quantity;
        }

        public double getWeight() {
            return weight;
        }

        public double getCal() {
            return cal;
        }

        public void setCal(double cal) {
            this.cal = cal;
        }

        public double getCarb() {
            return carb;
        }

        public double getFat() {
            return fat;
        }

        public double getProtein() {
            return protein;
        }
    }
}
