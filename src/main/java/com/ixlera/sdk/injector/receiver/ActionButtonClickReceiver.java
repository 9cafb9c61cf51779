/*
 * Handles a tap on a notification action button. It reads the action type, campaign and campaign
 * data from the intent extras, then picks a deep-link or URL intent for the button's item. It
 * records a push.button.click event, notifies push callbacks, and starts the chosen activity. Any
 * exception is caught and printed, so a bad extra stops the remaining steps without escaping the
 * receiver.
 */
package com.ixlera.sdk.injector.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;

import intents.IntentFactory;

import callback.PushCallbackManager;

import campaign.ActionType;
import campaign.Campaign;

import analytics.EventParams;
import analytics.EventTracker;
import events.PushEvent;

/**
 * BroadcastReceiver for baseEvent that action button was clicked
 */
public class ActionButtonClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundleExtras = intent.getExtras();
            String actionButtonItem = intent.getStringExtra("actionButtonItem");
            String actionButtonTitle = intent.getStringExtra("actionButtonTitle");

            // These stay null when the intent has no extras; a null actionType matches neither
            // branch below.
            ActionType actionType = null;
            Campaign campaign = null;
            HashMap<String, String> campaignData = null;

            if (bundleExtras != null) {
                // A cast throws ClassCastException if the extra holds another type, ending in the
                // catch.
                actionType = (ActionType) bundleExtras.getSerializable("actionType");
                campaign = (Campaign) bundleExtras.getSerializable("campaign");
                campaignData = (HashMap) bundleExtras.getSerializable("data");
            }
            // Fallback when no action applies: an empty intent that needs NEW_TASK to start from a
            // receiver. It resolves to no activity, so startActivity throws and the catch prints
            // it.
            Intent nextIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both branches need a non-null item; for example, OPEN_URL with no actionButtonItem
            // keeps the fallback intent.
            if (ActionType.DEEP_LINK == actionType && actionButtonItem != null) {
                nextIntent = IntentFactory.deepLinkIntent(actionButtonItem);
            } else if (ActionType.OPEN_URL == actionType && actionButtonItem != null) {
                nextIntent = IntentFactory.openUrlIntent(actionButtonItem);
            }

            // Tracking needs a campaign, and callbacks also need campaign data; the event title is
            // the campaign title.
            if (campaign != null) {
                EventParams params = new EventParams.Builder()
                        .putString("id", campaign.getId())
                        .putInt("variantId", campaign.getVariantId())
                        .putString("campaignType", campaign.getType())
                        .putString("campaignTitle", campaign.getTitle())
                        .putString("actionButtonTitle", actionButtonTitle)
                        .build();

                EventTracker.track(new PushEvent("push.button.click", campaign.getTitle(), params));
                if (campaignData != null) {
                    PushCallbackManager.getInstance().notifyActionButton(actionButtonTitle, campaign, campaignData);
                }
            }
            // Closes system dialogs such as the notification shade before the next screen starts.
            // From Android 12 on only the system may send this, and the shade closes by itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
            // Runs after tracking, so the click is recorded even if starting the activity fails.
            context.startActivity(nextIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
