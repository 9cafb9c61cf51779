package campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import listeners.BannerListener;

/**
 * The local broadcasts BannerActivity sends when a banner is shown (ACTION_SHOWN) and closed
 * (ACTION_CLOSED); registered, it hands them on to a BannerListener.
 */
public class BannerCampaignIntents extends BroadcastReceiver {

    public static final String ACTION_SHOWN = "com.ixlera.sdk.banner.SHOWN";

    public static final String ACTION_CLOSED = "com.ixlera.sdk.banner.CLOSED";

    public BannerListener listener;

    public static Intent createShownIntent() {
        return new Intent(ACTION_SHOWN);
    }

    public static Intent createClosedIntent() {
        return new Intent(ACTION_CLOSED);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) return;
        if (ACTION_SHOWN.equals(intent.getAction())) {
            listener.onPresented();
        } else if (ACTION_CLOSED.equals(intent.getAction())) {
            listener.onClosed();
        }
    }
}
