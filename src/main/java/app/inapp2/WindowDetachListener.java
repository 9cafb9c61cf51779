package app.inapp2;

/**
 * Told when an in-app message's view leaves its window.
 */
public interface WindowDetachListener {
    void onWindowDetached();
}
