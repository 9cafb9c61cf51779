/*
 * Job that flushes the EventStore singleton, fetched once at construction, each time run is
 * called; priority is stored as given.
 */
package app.migration;

import app.tracker.storage.EventStore;
import app.tracker.storage.EventStoreContract;

public class FlushJob extends Job {

    public int priority;

    public final EventStoreContract queue;

    public FlushJob(int priority) {
        this.priority = priority;
        this.queue = EventStore.getInstance();
    }

    @Override
    public void run() {
        queue.flush();
    }
}
