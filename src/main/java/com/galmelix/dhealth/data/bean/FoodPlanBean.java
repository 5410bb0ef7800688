/*
 * Serves as one row of a multi-type meal-plan list: getItemType and getType both return the same
 * type field, which picks the row layout in a BaseRecyclerViewAdapterHelper adapter. Name, meal,
 * heat, type and the extra-meal flag can be changed; the nutrition figures, unit, image URL and
 * dish id are read-only here.
 */
package com.galmelix.dhealth.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One dish of the meal plan, or a meal's header (type 0), a dish (1) or the add-dish row (2).
 */
public class FoodPlanBean implements MultiItemEntity {
    /**
     * Defaults to 0, the header type, until setType is called.
     */
    private int type;
    private String name;
    private String meal;
    private double heat;
    private double weight;
    private String unit;
    private String imageUrl;
    private String dishId;
    private double carbohydrate;
    private double fat;
    private double protein;
    /**
     * A text flag read through getIsExtra; it is separate from the boolean extraMeal, and
     * setExtraMeal does not touch it.
     */
    private String isExtra;
    private String dietType;
    private boolean extraMeal;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeal() {
        return meal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public double getHeat() {
        return heat;
    }

    public void setHeat(double heat) {
        this.heat = heat;
    }

    public double getWeight() {
        return weight;
    }


    public String getUnit() {
        return unit;
    }


    public String getImageUrl() {
        return imageUrl;
    }


    public String getDishId() {
        return dishId;
    }


    public double getCarbohydrate() {
        return carbohydrate;
    }


    public double getFat() {
        return fat;
    }


    public double getProtein() {
        return protein;
    }


    public String getIsExtra() {
        return isExtra;
    }


    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Despite its boolean-style name, returns the dietType text as stored.
     */
    public String isDietType() {
        return dietType;
    }


    public boolean isExtraMeal() {
        return extraMeal;
    }

    public void setExtraMeal(boolean extraMeal) {
        this.extraMeal = extraMeal;
    }
}
