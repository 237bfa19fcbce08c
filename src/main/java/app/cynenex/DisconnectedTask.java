/*
 * Reports the disconnect first, then drops the stored service and connection for the owner.
 */
package app.cynenex;

final class DisconnectedTask extends Task {
  final ServiceConnectionImpl owner;

  @Override
  public final void execute() {
    ExtractionManager.onDisconnected(owner.owner);
    ExtractionManager.setService(owner.owner, null);
    ExtractionManager.clearConnection(owner.owner);
  }

  DisconnectedTask(ServiceConnectionImpl owner) {
    this.owner = owner;
  }
}
