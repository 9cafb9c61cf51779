package sync;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Identity work that waits for the session; flush runs it in order and empties the queue.
 */
public final class PendingIdentityQueue {

    public static PendingIdentityQueue instance;

    public final Queue<Runnable> pending = new ArrayDeque<>();

    public static synchronized PendingIdentityQueue getInstance() {
        if (instance == null) {
            instance = new PendingIdentityQueue();
        }
        return instance;
    }

    public synchronized void add(Runnable work) {
        pending.add(work);
    }

    public void flush() {
        Runnable work;
        while ((work = poll()) != null) {
            work.run();
        }
    }

    public synchronized Runnable poll() {
        return pending.poll();
    }
}
