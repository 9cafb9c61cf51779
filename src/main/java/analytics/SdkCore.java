/*
 * Entry points to initialise the SDK with an Application and to register lifecycle listeners.
 */
package analytics;

import android.app.Application;

public interface SdkCore {
    void initialize(Application application);
    void addListener(EmptyLifecycleListener listener);
}
