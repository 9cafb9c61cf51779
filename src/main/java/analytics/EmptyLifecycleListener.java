/*
 * Abstract LifecycleListener base; EMPTY is a shared instance whose start and stop callbacks do
 * nothing.
 */
package analytics;

public abstract class EmptyLifecycleListener implements LifecycleListener {
    public static EmptyLifecycleListener EMPTY = new EmptyLifecycleListener() {
        @Override public void onStart() {}
        @Override public void onStop() {}
    };
}
