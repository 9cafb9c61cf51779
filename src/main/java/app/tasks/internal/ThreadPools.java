/*
 * Creates named pools through the process-wide ExecutorProvider factory with a default
 * ExecutorConfig; every thread of a pool gets the pool's name.
 */
package app.tasks.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.executor.ExecutorConfig;
import app.executor.ExecutorProvider;

/** The SDK's pools, each made by the process-wide factory of {@link ExecutorProvider}. */
public final class ThreadPools {

  public static ExecutorService newExecutorService() {
    return newPool("tasks");
  }

  public static Executor newExecutor() {
    return newPool("tasks-background");
  }

  public static ExecutorService newPool(String name) {
    return ExecutorProvider.getProvider().createExecutor(runnable -> {
      Thread thread = new Thread(runnable, name);
      // Daemon threads don't keep the process alive once other threads end.
      thread.setDaemon(true);
      return thread;
    }, new ExecutorConfig());
  }
}
