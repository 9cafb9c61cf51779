/*
 * Listener handed only the result value of a Task, as registered by Tasks.await for success.
 */
package app.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
