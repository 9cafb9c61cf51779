/*
 * Records a push.dismiss event when a notification is dismissed and, if campaign data came with
 * the intent, notifies push callbacks. Without a campaign extra nothing happens, and any exception
 * is caught and printed.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import analytics.EventTracker;

import events.PushEvent;

import callback.PushCallbackManager;

import campaign.Campaign;

/**
 * BroadcastReceiver for baseEvent that native SDK notification was dismissed
 */
public class NotificationDismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundleExtras = intent.getExtras();

            Campaign campaign = null;

            // Read from the intent rather than the bundle; callbacks run only when both this and
            // the campaign are present.
            HashMap<String, String> campaignData = (HashMap<String, String>) intent.getSerializableExtra("data");

            if (bundleExtras != null) {
                campaign = (Campaign) bundleExtras.getSerializable("campaign");
            }

            if (campaign != null) {
                EventTracker.track(new PushEvent("push.dismiss", campaign.getTitle(), campaign.getPayload()));
                if (campaignData != null) {
                    PushCallbackManager.getInstance().notifyEvent("push.dismiss", campaign, campaignData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
