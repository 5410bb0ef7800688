/*
 * Pairs Male with code 1 and Female with code 2, and converts between them.
 */
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsSex {
    Male(1),
    Female(2);
    private final int value;
    private ICBodyFatAlgorithmsSex(int val) {
        this.value = val;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only 2 gives Female; every other code, including 0 or negatives, falls back to Male, so this
     * never returns null.
     */
    static public ICBodyFatAlgorithmsSex valueOf(int v){
        switch (v) {
            case 2:
                return Female;
            default:
                return Male;
        }
    }
}
