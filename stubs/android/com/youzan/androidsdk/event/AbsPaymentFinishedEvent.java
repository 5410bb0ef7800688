/*
 * Stand-in for the Youzan mall SDK's AbsPaymentFinishedEvent: the mall page reports a paid order.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.trade.TradePayFinishedModel;

public abstract class AbsPaymentFinishedEvent implements Event {
    public abstract void call(Context context, TradePayFinishedModel data);
}
