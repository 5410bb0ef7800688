package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's FoodPlanBean record, as the screens read it.
 */
public class FoodPlanBean implements Serializable {
    private String carbohydrate;
    private boolean dietType;
    private String dishId;
    private boolean extraMeal;
    private String fat;
    private String heat;
    private String imageUrl;
    private String isExtra;
    private String meal;
    private String name;
    private String protein;
    private String type;
    private String unit;
    private String weight;

    public String getCarbohydrate() {
        return carbohydrate;
    }

    public boolean isDietType() {
        return dietType;
    }

    public String getDishId() {
        return dishId;
    }

    public boolean isExtraMeal() {
        return extraMeal;
    }

    public void setExtraMeal(boolean extraMeal) {
        this.extraMeal = extraMeal;
    }

    public String getFat() {
        return fat;
    }

    public String getHeat() {
        return heat;
    }

    public void setHeat(String heat) {
        this.heat = heat;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsExtra() {
        return isExtra;
    }

    public String getMeal() {
        return meal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProtein() {
        return protein;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public String getWeight() {
        return weight;
    }
}
