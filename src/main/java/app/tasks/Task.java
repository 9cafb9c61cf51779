package app.tasks;

/** The result of an asynchronous operation, completed once by its {@link TaskCompletionSource}. */
public interface Task<TResult> {
  boolean isComplete();

  /** True once the task has completed with a result rather than an exception. */
  boolean isSuccessful();

  TResult getResult();

  Exception getException();

  /** Listeners added after completion run at once, on the caller's thread. */
  Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

  Task<TResult> addOnFailureListener(OnFailureListener listener);

  Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
