/*
 * Applies a newly connected binder from a posted task. It converts the binder, stores the service,
 * signals bound, then runs the queued tasks in order and empties the queue.
 */
package app.cynenex;

import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;

final class ConnectedTask extends Task {
  final ServiceConnectionImpl owner;
  final IBinder binder;

  @SuppressWarnings("unchecked")
  @Override
  public final void execute() {
    ExtractionManager.setService(
      owner.owner,
      (IInterface) ExtractionManager.getConverter(owner.owner)
        .asInterface(binder));
    ExtractionManager.onBound(owner.owner);
    ExtractionManager.clearConnection(owner.owner);

    // Pending tasks run only after setService, so each one sees the connected interface.
    for (Runnable task : (ArrayList<Runnable>) ExtractionManager.getPendingTasks(owner.owner)) {
      task.run();
    }
    ((ArrayList) ExtractionManager.getPendingTasks(owner.owner)).clear();
  }

  ConnectedTask(ServiceConnectionImpl owner, IBinder binder) {
    this.owner = owner;
    this.binder = binder;
  }
}
