package app.tasks;

import app.tasks.internal.TaskImpl;

/** Creates a {@link Task} and controls its completion. */
public class TaskCompletionSource<TResult> {
  /**
   * Created eagerly with the source, so getTask returns the same instance every time.
   */
  public final TaskImpl<TResult> task = new TaskImpl<>();

  /** Returns the task controlled by this source. */
  public Task<TResult> getTask() {
    return task;
  }

  /**
   * Completes the {@link Task} with the given exception.
   */
  public void setException(Exception e) {
    // Both setters only delegate. Completion rules belong to TaskImpl.
    task.setException(e);
  }

  /**
   * Completes the {@link Task} with the given result.
   */
  public void setResult(TResult result) {
    task.setResult(result);
  }
}
