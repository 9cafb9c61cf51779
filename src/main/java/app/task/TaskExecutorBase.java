/*
 * Abstract contract for posting work to the main thread or disk thread.
 */
package app.task;

public abstract class TaskExecutorBase {

    public abstract void runOnMainThread(Runnable runnable);

    public abstract boolean isMainThread();

    public abstract void runOnDiskIo(Runnable runnable);
}
