/*
 * Maps each algorithm type to an integer code (WLA01 0, Rev 99); getValue gives the code and
 * valueOf(int) turns a code back into a constant.
 */
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsType {
    ICBodyFatAlgorithmsTypeWLA01(0),
    ICBodyFatAlgorithmsTypeRev(99);
    private final int value;
    private ICBodyFatAlgorithmsType(int val) {
        this.value = val;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * The codes are not contiguous: only 0 and 99 match, and any other code returns null.
     */
    static public ICBodyFatAlgorithmsType valueOf(int v) {
        switch (v) {
            case 0:
                return ICBodyFatAlgorithmsTypeWLA01;
            case 99:
                return ICBodyFatAlgorithmsTypeRev;
            default:
                return null;
        }
    }
}
