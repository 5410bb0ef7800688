package com.galmelix.dhealth.data.bean;

/**
 * The backend's MealType record, as the screens read it.
 */
public class MealType {
    private boolean isExtraMeal;
    private String meal;

    public void setIsExtraMeal(boolean isExtraMeal) {
        this.isExtraMeal = isExtraMeal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }
}
