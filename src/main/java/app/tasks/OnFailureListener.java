package app.tasks;

public interface OnFailureListener {
  /**
   * Receives the exception the Task failed with.
   */
  void onFailure(Exception e);
}
