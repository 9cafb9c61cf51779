/*
 * Static helpers for blocking on tasks: a main-thread guard, unwrapping a finished task's outcome,
 * and a latch listener that a waiting thread can block on. callAsync runs a callable on an
 * executor and completes a task with its value or exception.
 */
package app.tasks.internal;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import app.task.TaskExecutor;
import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;

public class TasksImpl {

  public static void assertNotMainThread(String message) {
    if (TaskExecutor.getInstance().isMainThread()) {
      throw new IllegalStateException(message);
    }
  }

  /** The result of a complete task, or its failure wrapped in an ExecutionException. */
  public static <TResult> TResult getResult(Task<TResult> task) throws ExecutionException {
    // The task must already be complete: an incomplete task is not successful, so it would get an
    // ExecutionException here.
    if (task.isSuccessful()) {
      return task.getResult();
    }
    throw new ExecutionException(task.getException());
  }

  /** Opens its latch on either outcome. */
  public static final class AwaitListener<TResult>
      implements OnSuccessListener<TResult>, OnFailureListener {
    /**
     * A count of one, so the first success or failure releases every thread waiting on the latch.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void onSuccess(TResult result) {
      latch.countDown();
    }

    @Override
    public void onFailure(Exception e) {
      latch.countDown();
    }
  }

  public <TResult> Task<TResult> callAsync(Executor executor, Callable<TResult> callable) {
    TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
    executor.execute(() -> {
      TResult result;
      try {
        result = callable.call();
      } catch (Exception e) {
        source.setException(e);
        return;
      }
      // Set outside the try, so an exception thrown while setting the result is not caught and
      // recorded as the task's failure.
      source.setResult(result);
    });
    return source.getTask();
  }
}
