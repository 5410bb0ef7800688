/* Stand-in for TodayStepCounter (com.today.step.lib; a pedometer service library, not served): the members the app calls, under the names the app uses. It counts the phone step detector's steps since the service started. */
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The pedometer service's binder: today's step count. */
public interface ISportStepInterface extends IInterface {
    int getCurrentTimeSportStep() throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        /** The service runs in the app's process, so its binder is the interface itself. */
        public static ISportStepInterface asInterface(IBinder binder) {
            return (ISportStepInterface) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
