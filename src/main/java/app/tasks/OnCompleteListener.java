/*
 * Listener handed the finished Task itself rather than only its result.
 */
package app.tasks;

public interface OnCompleteListener<TResult> {
  void onComplete(Task<TResult> task);
}
