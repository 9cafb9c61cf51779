package campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import listeners.BannerListener;

/**
 * The local broadcasts BannerActivity sends when a banner is shown (ACTION_PRIMARY) and closed
 * (ACTION_SECONDARY); registered, it hands them on to a BannerListener.
 */
public class BannerCampaignIntents extends BroadcastReceiver {

    public static final String ACTION_PRIMARY = "com.ixlera.sdk.banner.SHOWN";

    public static final String ACTION_SECONDARY = "com.ixlera.sdk.banner.CLOSED";

    public BannerListener listener;

    public static Intent createShownIntent() {
        return new Intent(ACTION_PRIMARY);
    }

    public static Intent createClosedIntent() {
        return new Intent(ACTION_SECONDARY);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) return;
        if (ACTION_PRIMARY.equals(intent.getAction())) {
            listener.onPresented();
        } else if (ACTION_SECONDARY.equals(intent.getAction())) {
            listener.onClosed();
        }
    }
}
