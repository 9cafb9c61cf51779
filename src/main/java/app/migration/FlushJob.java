package app.migration;

import app.queue.EventQueue;
import app.tracker.storage.EventStore;

/**
 * run() flushes the queue obtained at construction, and does so on every call.
 */
public class FlushJob extends Job {

    public int priority;

    public final EventQueue queue;

    public FlushJob(int priority) {
        this.priority = priority;
        this.queue = EventStore.getInstance();
    }

    @Override
    public void run() {
        queue.flush();
    }
}
