package tracking;

import android.view.View;

/**
 * Logs a view of a screen in FINE autotracking; kept while its activity or fragment is on screen.
 */
public abstract class ViewTracker {

    public final View view;

    public ViewTracker(View view) {
        this.view = view;
    }

    public abstract void track();
}
