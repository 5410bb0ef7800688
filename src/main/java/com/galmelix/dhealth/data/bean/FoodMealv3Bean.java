package com.galmelix.dhealth.data.bean;

/**
 * The backend's FoodMealv3Bean record, as the screens read it.
 */
public class FoodMealv3Bean {
    private String breakfast;
    private String lunch;
    private String supper;

    public String getBreakfast() {
        return breakfast;
    }

    public String getLunch() {
        return lunch;
    }

    public String getSupper() {
        return supper;
    }

    public static class Mealv3Bean {
        private String cal;
        private String carb;
        private String fat;
        private String id;
        private String meal;
        private String name;
        private String protein;
        private String quantity;
        private String type;
        private String weight;

        public String getCal() {
            return cal;
        }

        public void setCal(String cal) {
            this.cal = cal;
        }

        public String getCarb() {
            return carb;
        }

        public String getFat() {
            return fat;
        }

        public String getId() {
            return id;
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

        public String getQuantity() {
            return quantity;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getWeight() {
            return weight;
        }
    }
}
