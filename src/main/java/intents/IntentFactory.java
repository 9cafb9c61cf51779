package intents;

import android.content.Intent;
import android.net.Uri;

import core.AppContext;

/**
 * The intents that a click on a push opens; each starts a new task, since it is started from
 * outside an activity.
 */
public final class IntentFactory {

    /**
     * A link into the host app: only the app's own activities may take it.
     */
    public static Intent deepLinkIntent(String link) {
        return openUrlIntent(link).setPackage(AppContext.getContext().getPackageName());
    }

    /**
     * A URL for whatever app handles it, usually the browser.
     */
    public static Intent openUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
