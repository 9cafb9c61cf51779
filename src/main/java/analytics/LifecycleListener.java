/*
 * Callback pair for start and stop notifications.
 */
package analytics;

public interface LifecycleListener {
    void onStart();
    void onStop();
}
