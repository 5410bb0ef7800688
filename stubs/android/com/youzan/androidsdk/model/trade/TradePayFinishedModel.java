/*
 * Stand-in for the Youzan mall SDK's TradePayFinishedModel: a paid order.
 */
package com.youzan.androidsdk.model.trade;

public class TradePayFinishedModel {
}
