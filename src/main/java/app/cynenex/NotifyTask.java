/*
 * Task bound to a completion source whose execute passes the wrapped task to
 * ExtractionManager.runTask for its owner.
 */
package app.cynenex;

import app.tasks.TaskCompletionSource;

final class NotifyTask extends Task {

  final ExtractionManager owner;
  final Task task;

  NotifyTask(ExtractionManager owner, TaskCompletionSource taskSource, Task task) {
    super(taskSource);
    this.owner = owner;
    this.task = task;
  }

  @Override
  public final void execute() {
    ExtractionManager.runTask(owner, task);
  }
}
