/*
 * Starts a step sync through HealthDataManager on every broadcast it receives, without reading the
 * intent or its extras.
 */
package com.galmelix.dhealth.mvp.view.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmelix.dhealth.network.api.HealthDataManager;

public class AlarmReceiver extends BroadcastReceiver {


    public AlarmReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        HealthDataManager.syncSteps();
    }
}
