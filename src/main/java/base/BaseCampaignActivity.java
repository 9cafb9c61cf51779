package base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import analytics.EventTracker;
import campaign.CampaignType;
import events.PushEvent;
import logging.ConsoleLog;

/**
 * Base of the campaign screens: opens the links of their actions and tracks their events with the
 * campaign's tracking info.
 */
public abstract class BaseCampaignActivity extends FragmentActivity {

    public abstract CampaignType getCampaignType();

    public abstract void onCloseAction();

    /** Opens the URL in whichever app views it. */
    public void onUrlAction(String actionValue) {
        openLink(new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue)));
    }

    /** Opens the deep link inside the host app. */
    public void onDeepLinkAction(String actionValue) {
        openLink(new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue)).setPackage(getPackageName()));
    }

    public final void openLink(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ConsoleLog.error("No activity opens " + intent.getData());
        }
    }

    /**
     * Tracks the event under the given name, labelled with the campaign type, with the tracking
     * info as its params.
     */
    public void trackEvent(HashMap<String, Object> trackingInfo, String name) {
        track(name, trackingInfo);
    }

    /** Like trackEvent, with the page's position among the params. */
    public void trackPageEvent(HashMap<String, Object> trackingInfo, String name, int position) {
        HashMap<String, Object> params = new HashMap<>();
        if (trackingInfo != null) params.putAll(trackingInfo);
        params.put("position", position);
        track(name, params);
    }

    public final void track(String name, HashMap<String, Object> params) {
        EventTracker.track(new PushEvent(name, getCampaignType().name(), params));
    }
}
