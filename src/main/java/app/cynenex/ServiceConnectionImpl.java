/*
 * Receives bind and disconnect events for an ExtractionManager and logs each one. It then posts a
 * ConnectedTask or DisconnectedTask to the manager's handler, so connection state changes only
 * inside tasks on that handler, in posting order.
 */
package app.cynenex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionImpl implements ServiceConnection {
  final ExtractionManager owner;

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder) {
    ExtractionManager.getLogger(owner).d("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
    owner.getHandler().post(new ConnectedTask(this, binder));
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName) {
    ExtractionManager.getLogger(owner).d("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
    owner.getHandler().post(new DisconnectedTask(this));
  }

  ServiceConnectionImpl(ExtractionManager owner) {
    this.owner = owner;
  }
}
