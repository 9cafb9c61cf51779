package tracking;

import android.view.View;

import logging.DebugLog;

/**
 * Logs the screen's root view: its class and size.
 */
public class RootViewTracker extends ViewTracker {

    public RootViewTracker(View view) {
        super(view);
    }

    @Override
    public void track() {
        if (view == null) return;
        DebugLog.debug(this, "Root view " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
    }
}
