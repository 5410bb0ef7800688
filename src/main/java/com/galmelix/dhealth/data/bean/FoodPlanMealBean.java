/*
 * Groups a target energy string with three meal slots, each holding a type and two food lists.
 * Serializable lets the whole plan be passed as one object, but that only succeeds if every nested
 * value, including the FoodPlanBean elements, is serializable too.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 膳食详情bean
 */
public class FoodPlanMealBean implements Serializable {

    private String targetEnergy;
    private EatBean breakfast;
    private EatBean lunch;
    private EatBean dinner;

    public String getTargetEnergy() {
        return targetEnergy;
    }

    public void setTargetEnergy(String targetEnergy) {
        this.targetEnergy = targetEnergy;
    }

    public EatBean getLunch() {
        return lunch;
    }

    public void setLunch(EatBean lunch) {
        this.lunch = lunch;
    }

    public EatBean getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(EatBean breakfast) {
        this.breakfast = breakfast;
    }

    public EatBean getDinner() {
        return dinner;
    }

    public void setDinner(EatBean dinner) {
        this.dinner = dinner;
    }

    /**
     * Non-static inner class, so each EatBean needs an enclosing FoodPlanMealBean to be created,
     * keeps a hidden reference to it, and writes that outer object too when serialized.
     */
    public class  EatBean implements Serializable{

        private String type;
        /**
         * Both food lists stay null until set, so callers must handle null as well as empty lists.
         */
        private List<FoodPlanBean> extraFoodList;
        private List<FoodPlanBean> mainFoodList;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<FoodPlanBean> getExtraFoodList() {
            return extraFoodList;
        }

        public void setExtraFoodList(List<FoodPlanBean> extraFoodList) {
            this.extraFoodList = extraFoodList;
        }

        public List<FoodPlanBean> getMainFoodList() {
            return mainFoodList;
        }

        public void setMainFoodList(List<FoodPlanBean> mainFoodList) {
            this.mainFoodList = mainFoodList;
        }

    }
}
