/*
 * Pairs an ExtractionManager with the completion source it will enqueue.
 */
package app.cynenex;

import app.serial.AbstractDecoder;
import app.tasks.TaskCompletionSource;

public final class TaskRequest {

  public final ExtractionManager manager;
  public final TaskCompletionSource taskSource;

  public TaskRequest(ExtractionManager manager, TaskCompletionSource taskSource) {
    this.manager = manager;
    this.taskSource = taskSource;
  }

  /**
   * The decoder is not read; dispatch only enqueues the completion source on the manager.
   */
  public final void dispatch(AbstractDecoder decoder) {
    manager.enqueue(taskSource);
  }
}
