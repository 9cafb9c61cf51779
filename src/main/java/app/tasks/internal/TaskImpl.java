/*
 * Completes a task under a lock and runs its callbacks after releasing it, on the thread that
 * called setResult or setException. Listeners added before completion are queued; those added
 * afterwards run at once. Success and failure listeners are filters over one callback list, so
 * each runs only on its own outcome.
 */
package app.tasks.internal;

import java.util.ArrayList;
import java.util.List;

import app.tasks.OnCompleteCallback;
import app.tasks.OnCompleteListener;
import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;

/** Holds the completion rules: a task completes once, then runs each waiting callback once. */
public class TaskImpl<TResult> implements Task<TResult> {
  private final Object lock = new Object();
  private final List<OnCompleteCallback<TResult>> callbacks = new ArrayList<>();
  private boolean complete;
  private TResult result;
  private Exception exception;

  public void setResult(TResult result) {
    complete(result, null);
  }

  public void setException(Exception e) {
    complete(null, e);
  }

  private void complete(TResult result, Exception e) {
    List<OnCompleteCallback<TResult>> waiting;
    synchronized (lock) {
      if (complete) {
        // A second completion throws: calling setResult after setException, or setResult twice,
        // raises IllegalStateException and leaves the first outcome unchanged.
        throw new IllegalStateException("Task is already complete");
      }
      complete = true;
      this.result = result;
      this.exception = e;
      // The queue is copied and cleared under the lock, and the callbacks run outside it, so other
      // threads reading the task are not blocked while callbacks run.
      waiting = new ArrayList<>(callbacks);
      callbacks.clear();
    }
    for (OnCompleteCallback<TResult> callback : waiting) {
      callback.onComplete(this);
    }
  }

  private Task<TResult> addCallback(OnCompleteCallback<TResult> callback) {
    synchronized (lock) {
      // Checked under the lock so a callback can't be queued after complete has already copied the
      // queue, where it would never run.
      if (!complete) {
        callbacks.add(callback);
        return this;
      }
    }
    // Runs outside the lock, on the thread that added the listener.
    callback.onComplete(this);
    return this;
  }

  @Override
  public boolean isComplete() {
    synchronized (lock) {
      return complete;
    }
  }

  @Override
  public boolean isSuccessful() {
    synchronized (lock) {
      return complete && exception == null;
    }
  }

  @Override
  public TResult getResult() {
    synchronized (lock) {
      return result;
    }
  }

  @Override
  public Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }

  @Override
  public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
    // Runs only when the task succeeded; on failure this callback does nothing.
    return addCallback(task -> {
      if (task.isSuccessful()) {
        listener.onSuccess(task.getResult());
      }
    });
  }

  @Override
  public Task<TResult> addOnFailureListener(OnFailureListener listener) {
    return addCallback(task -> {
      // Runs only when the task failed, with the exception it was completed with.
      if (!task.isSuccessful()) {
        listener.onFailure(task.getException());
      }
    });
  }

  @Override
  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    return addCallback(listener::onComplete);
  }
}
