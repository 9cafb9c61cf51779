package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.tasks.internal.ThreadPools;

/** Posts to the main looper and runs disk work on one background thread, in order. */
public class DefaultTaskExecutor extends TaskExecutorBase {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Executor diskIo = ThreadPools.newPool("disk-io");

    @Override
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void runOnDiskIo(Runnable runnable) {
        diskIo.execute(runnable);
    }
}
