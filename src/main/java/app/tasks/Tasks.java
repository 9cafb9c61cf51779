/*
 * Static helpers for Task. await blocks a worker thread until a task finishes and returns its
 * result. callInBackground runs a Callable on the shared executor service through one TasksImpl.
 */
package app.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import app.tasks.internal.TasksImpl;

/**
 * Utility class for building and using {@link Task} instances.
 */
public class Tasks {

  public static TasksImpl taskImpl = new TasksImpl();

  public static <TResult> TResult await(Task<TResult> task)
      throws ExecutionException, InterruptedException {
    // Checked first, so even an already completed task cannot be awaited from the UI thread.
    TasksImpl.assertNotMainThread("await must not be called on the UI thread");
    if (task.isComplete()) {
      return TasksImpl.getResult(task);
    }
    TasksImpl.AwaitListener<TResult> listener = new TasksImpl.AwaitListener<>();
    task.addOnSuccessListener(listener).addOnFailureListener(listener);
    // The listener, registered for both success and failure, releases this latch when the task
    // finishes; the result or failure is then read from the task.
    listener.latch.await();
    return TasksImpl.getResult(task);
  }

  public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
    return taskImpl.callAsync(TaskExecutors.getExecutorService(), callable);
  }

}
