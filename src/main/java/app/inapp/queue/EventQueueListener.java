package app.inapp.queue;

public interface EventQueueListener {
    /** An event was queued: the owner flushes when it is ready. */
    void onReady();
}
