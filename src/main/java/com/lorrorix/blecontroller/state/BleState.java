/*
 * A mutable holder pairing a step (order) with its status (state), passed to state-change
 * listeners; createError and newConnectError each build a new CS_BLE_CONNECT/ERROR instance.
 */
package com.lorrorix.blecontroller.state;

public class BleState {

    public BleStateCodeOrder order;
    public BleStateCodeState state;

    public BleState(BleStateCodeOrder order, BleStateCodeState state) {
        this.order = order;
        this.state = state;
    }
    /**
     * Leaves both fields null for the caller to fill in.
     */
    public BleState(){

    }
    public static BleState createError(){
        return new BleState(BleStateCodeOrder.CS_BLE_CONNECT,BleStateCodeState.ERROR);
    }

    /**
     * The error a failed, lost or timed-out connect turns into.
     */
    public static BleState newConnectError(){
        return createError();
    }

    @Override
    public String toString() {
        return "BleState{" +
                "order=" + order +
                ", state=" + state +
                '}';
    }
}
