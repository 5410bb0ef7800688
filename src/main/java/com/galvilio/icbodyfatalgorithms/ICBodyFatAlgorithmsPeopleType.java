/*
 * Maps each people type to a fixed integer code (Normal 0, SportsMan 1); getValue gives the code
 * and valueOf(int) turns a code back into a constant.
 */
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsPeopleType {
    ICBodyFatAlgorithmsPeopleTypeNormal(0),
    ICBodyFatAlgorithmsPeopleTypeSportsMan(1);
    private final int value;
    private ICBodyFatAlgorithmsPeopleType(int val) {
        this.value = val;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any code other than 0 or 1 returns null, so callers must check the result before use.
     */
    static public ICBodyFatAlgorithmsPeopleType valueOf(int v){
        switch (v) {
            case 0:
                return ICBodyFatAlgorithmsPeopleTypeNormal;
            case 1:
                return ICBodyFatAlgorithmsPeopleTypeSportsMan;
            default:
                return null;
        }
    }
}
