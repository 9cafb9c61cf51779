package app.inapp.display;

import analytics.LifecycleListener;

import app.inapp.model.Action;

/**
 * Whether a banner holds in-app messages back, the foreground listener, and the showing itself.
 */
public interface DisplayController {
    void setListener(LifecycleListener listener);

    Boolean isEnabled();

    void setEnabled(Boolean enabled);

    void show(Action action);

    /** Puts a message on screen. */
    interface Presenter {
        void show(Action action);
    }
}
