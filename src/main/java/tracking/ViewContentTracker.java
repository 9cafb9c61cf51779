/*
 * Logs a depth-first walk of the tracked view tree. Each view gets one debug line with its simple
 * class name and its id. The children of each ViewGroup follow it, indented two more spaces.
 */
package tracking;

import android.view.View;
import android.view.ViewGroup;

import logging.DebugLog;

/**
 * Logs the views under the screen's root view, one line each, indented by depth.
 */
public class ViewContentTracker extends ViewTracker {

    public ViewContentTracker(View view) {
        super(view);
    }

    @Override
    public void track() {
        log(view, "");
    }

    public final void log(View child, String indent) {
        // A null root or child ends that branch without logging anything.
        if (child == null) return;
        DebugLog.debug(this, indent + child.getClass().getSimpleName() + (child.getId() == View.NO_ID ? "" : " #" + child.getId()));
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) log(group.getChildAt(i), indent + "  ");
        }
    }
}
