package app.task;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class TaskExecutor extends TaskExecutorBase {

    /**
     * Double-checked locking. The volatile field lets callers skip the lock once the instance is
     * fully published.
     */
    public static TaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    /**
     * These executors look up the singleton on each execute, so they follow whichever delegate is
     * current.
     */
    public static final Executor mainThreadExecutor = TaskExecutor::postToMainThread;

    public static final Executor diskIoExecutor = TaskExecutor::executeOnDiskIo;

    public static Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * Posts the {@link Runnable} task on the disk i/o thread.
     *
     * @param task the task to post on diskIo thread.
     */
    public static void executeOnDiskIo(Runnable task) {
        TaskExecutor.getInstance().runOnDiskIo(task);
    }

    /**
     * Posts the {@link Runnable} task on the main thread.
     *
     * @param task the task to post on main thread.
     */
    public static void postToMainThread(Runnable task) {
        TaskExecutor.getInstance().runOnMainThread(task);
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        delegate.runOnMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void runOnDiskIo(Runnable runnable) {
        delegate.runOnDiskIo(runnable);
    }

    public static volatile TaskExecutor instance;

    /**
     * Not final, so it can be swapped. defaultDelegate keeps the original DefaultTaskExecutor.
     */
    @NonNull
    public TaskExecutorBase delegate;

    @NonNull
    public final TaskExecutorBase defaultDelegate;

    public TaskExecutor() {
        defaultDelegate = new DefaultTaskExecutor();
        delegate = defaultDelegate;
    }
}
