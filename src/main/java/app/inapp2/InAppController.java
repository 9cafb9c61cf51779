/*
 * Switches in-app messaging on or off and registers its lifecycle listener.
 */
package app.inapp2;

import analytics.EmptyLifecycleListener;

public interface InAppController {
    void setListener(EmptyLifecycleListener callback);
    void setEnabled(boolean enabled);
    boolean isEnabled();
}
