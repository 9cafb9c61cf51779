package campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import listeners.WalkthroughListener;

/**
 * The local broadcasts WalkthroughActivity sends when a walkthrough is shown (ACTION_SHOWN) and
 * closed (ACTION_CLOSED); registered, it hands the shown one on to a WalkthroughListener.
 */
public class CampaignIntents extends BroadcastReceiver {

    public static final String ACTION_SHOWN = "com.ixlera.sdk.walkthrough.SHOWN";

    public static final String ACTION_CLOSED = "com.ixlera.sdk.walkthrough.CLOSED";

    public WalkthroughListener listener;

    public static Intent createShownIntent() {
        return new Intent(ACTION_SHOWN);
    }

    public static Intent createClosedIntent() {
        return new Intent(ACTION_CLOSED);
    }

    public void setListener(WalkthroughListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && ACTION_SHOWN.equals(intent.getAction())) {
            listener.onPresented();
        }
    }
}
