/*
 * Responds to every broadcast it receives by calling TimeManager.onTimeChanged(true), without
 * reading the intent at all.
 */
package com.ixlera.sdk.core.types.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import time.TimeManager;

public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeManager.onTimeChanged(true);
    }
}
