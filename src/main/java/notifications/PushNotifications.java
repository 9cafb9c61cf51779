/*
 * Builds and posts a notification for one simple push campaign, then records it as viewed. The
 * click, each button and the dismissal get their own PendingIntent carrying the campaign, a copy
 * of the push data and the action type. Below Android 12 clicks go to broadcast receivers; from 12
 * on they go straight to receiver activities. The dismissal is always a broadcast.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.ixlera.sdk.injector.receiver.ActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationActionButtonClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationClickReceiver;
import com.ixlera.sdk.injector.receiver.NotificationDismissReceiver;
import com.ixlera.sdk.injector.receiver.NotificationOpenedReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import analytics.EventTracker;
import callback.PushCallbackManager;
import campaign.Campaign;
import events.PushEvent;

/**
 * Shows a simple push as an Android notification. Its click, its buttons and its dismissal come
 * back to the SDK's receivers with the campaign, the push data and the action to open. From
 * Android 12 on, clicks go to the receiver activities, since a broadcast may no longer start an
 * activity from a notification.
 */
public final class PushNotifications {

    /**
     * Every push uses this one notification channel, named after the app.
     */
    public static final String CHANNEL_ID = "ixlera_push";

    /**
     * Counts up across the process's calls to show; each value becomes both a notification id and
     * the base of its request codes.
     */
    public static final AtomicInteger ids = new AtomicInteger();

    /**
     * content is the campaign's JSON; nothing is shown when it holds none. The issuer's version,
     * client id, secret and sender id are not needed to show it.
     */
    public static void show(String content, Map<String, String> data, Gson gson, Context context,
                            String issuerVersion, String clientId, String clientSecret, String senderId) {
        Campaign campaign = gson.fromJson(content, Campaign.class);
        if (campaign == null) return;
        // Copies the map so the extras do not share the caller's map; data must not be null, or
        // the HashMap constructor throws.
        HashMap<String, String> campaignData = new HashMap<>(data);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            // Runs on every push. Creating a channel whose id already exists keeps the user's
            // settings for it and changes at most the name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ids.incrementAndGet();
        // An app without an icon has 0 here, so the system info icon is used in its place.
        int icon = context.getApplicationInfo().icon;
        boolean trampolineAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;

        // Only the click intent carries the campaign's action item under "actionItem", for the
        // receiver to open.
        Intent click = extras(new Intent(context, trampolineAllowed ? NotificationClickReceiver.class : NotificationOpenedReceiver.class),
                campaign, campaignData, campaign.actionType).putExtra("actionItem", campaign.action);
        Intent dismiss = extras(new Intent(context, NotificationDismissReceiver.class), campaign, campaignData, null);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(campaign.getTitle())
                .setContentText(campaign.body)
                .setAutoCancel(true)
                .setContentIntent(pending(context, click, 3 * id, trampolineAllowed))
                .setDeleteIntent(pending(context, dismiss, 3 * id + 1, true));
        for (int i = 0; i < campaign.buttons.size(); i++) {
            Campaign.Button button = campaign.buttons.get(i);
            Intent buttonClick = extras(new Intent(context, trampolineAllowed ? ActionButtonClickReceiver.class : NotificationActionButtonClickReceiver.class),
                    campaign, campaignData, button.actionType)
                    .putExtra("actionButtonItem", button.action)
                    .putExtra("actionButtonTitle", button.title)
                    .setAction("button" + i);
            builder.addAction(0, button.title, pending(context, buttonClick, 3 * id + 2, trampolineAllowed));
        }
        manager.notify(id, builder.build());

        // Recorded as viewed once the notification is posted, not when the user sees it.
        EventTracker.track(new PushEvent("push.view", campaign.getTitle(), campaign.getPayload()));
        PushCallbackManager.getInstance().notifyEvent("push.view", campaign, campaignData);
    }

    public static Intent extras(Intent intent, Campaign campaign, HashMap<String, String> data, campaign.ActionType actionType) {
        // The dismiss intent passes a null action type.
        return intent.putExtra("campaign", campaign).putExtra("data", data).putExtra("actionType", actionType);
    }

    public static PendingIntent pending(Context context, Intent intent, int requestCode, boolean broadcast) {
        // FLAG_IMMUTABLE stops the receiving side from changing the intent; FLAG_UPDATE_CURRENT
        // replaces the extras of an equal pending intent with these.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (broadcast) return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        // Changes the caller's intent: an activity started from a notification has no calling
        // activity, so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
