/*
 * Groups the executors that tasks run on. A single INSTANCE, created when the class loads, builds
 * a thread-pool ExecutorService and a background Executor from ThreadPools, plus a DirectExecutor.
 * The static getters hand out the first two.
 */
package app.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.tasks.internal.ThreadPools;

/**
 * This class groups all our task executor needs.
 */
public final class TaskExecutors {
  public static final TaskExecutors INSTANCE = new TaskExecutors();

  public final ExecutorService executorService;
  public final Executor directExecutor;
  public final Executor backgroundExecutor;


  public TaskExecutors() {
    executorService = ThreadPools.newExecutorService();
    directExecutor = new DirectExecutor();
    backgroundExecutor = ThreadPools.newExecutor();
  }

  /**
   * Runs each Runnable synchronously on the calling thread, so no thread switch happens.
   */
  public static final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable r) {
      r.run();
    }
  }

  public static ExecutorService getExecutorService() {
    return INSTANCE.executorService;
  }

  public static Executor getBackgroundExecutor() {
    return INSTANCE.backgroundExecutor;
  }
}
