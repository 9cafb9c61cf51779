/*
 * Handles a tap on the notification body. It picks the next activity from the action type: a deep
 * link, a URL, or the app's own launch activity. It copies campaign data into that intent as
 * extras, leaving out reserved payload keys except the issuer. It then records a push.click event,
 * notifies callbacks and starts the activity. A failed start is caught, and reported as a
 * click.errorReceiver event when the intent has an action.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import intents.IntentFactory;

import callback.PushCallbackManager;

import campaign.ActionType;
import campaign.Campaign;

import analytics.EventParams;
import analytics.EventTracker;
import events.PushEvent;

import app.push2.PayloadKey;

/**
 * BroadcastReceiver for baseEvent that native SDK notification was clicked
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundleExtras = intent.getExtras();
        String actionItem = intent.getStringExtra("actionItem");

        ActionType actionType = null;
        Campaign campaign = null;

        if (bundleExtras != null) {
            actionType = (ActionType) bundleExtras.getSerializable("actionType");
            campaign = (Campaign) bundleExtras.getSerializable("campaign");
        }

        // Read from the intent itself, not from bundleExtras, and outside any try, so a wrong type
        // throws out of onReceive.
        HashMap<String, String> campaignData = (HashMap<String, String>) intent.getSerializableExtra("data");

        // Started from outside an activity, so even the empty intent needs a new task; it then
        // fails to resolve and lands in the catch below.
        Intent nextIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActionType.DEEP_LINK == actionType && actionItem != null) {
            nextIntent = IntentFactory.deepLinkIntent(actionItem);
        } else if (ActionType.OPEN_URL == actionType && actionItem != null) {
            nextIntent = IntentFactory.openUrlIntent(actionItem);
        } else if (ActionType.OPEN_IN_APP == actionType) {
            // Opens the app's own launcher activity rather than a URL or deep link.
            nextIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            nextIntent.setPackage(null);
            // setFlags replaces the launch intent's flags. NEW_TASK allows starting from a
            // receiver, and RESET_TASK_IF_NEEDED brings an existing task to the front in its reset
            // state.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        if (campaignData != null) {
            for (String key : campaignData.keySet()) {
                // Skips a key only if it is a PayloadKey value other than ISSUER. For example, a
                // custom key is copied, the ISSUER key is copied, and any other PayloadKey key is
                // dropped.
                if (!PayloadKey.ISSUER.getValue().equals(key) && PayloadKey.containsValue(key)) {
                    continue;
                }
                nextIntent.putExtra(key, campaignData.get(key));
            }
        }

        if (campaign != null) {
            // Tracking and callback errors are caught here, so they cannot stop the activity from
            // starting.
            try {
                EventTracker.track(new PushEvent("push.click", campaign.getTitle(), campaign.getPayload()));
                if (campaignData != null) {
                    PushCallbackManager.getInstance().notifyEvent("push.click", campaign, campaignData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            context.startActivity(nextIntent);
        } catch (ActivityNotFoundException e) {
            // Only intents with an action are reported, with that action as the parameter; the
            // fallback empty intent has none, so its failure goes unreported.
            if (nextIntent.getAction() != null) {
                EventParams params = new EventParams.Builder()
                        .putString("intentAction", nextIntent.getAction())
                        .build();
                EventTracker.track(new PushEvent("click.errorReceiver", "click.errorReceiver", params));
            }
        }
    }
}
