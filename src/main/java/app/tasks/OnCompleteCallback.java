/*
 * Callback invoked with a finished Task; its shape matches OnCompleteListener.
 */
package app.tasks;

public interface OnCompleteCallback<TResult> {
  void onComplete(Task<TResult> task);
}
