/*
 * If a service is held, unbinds from it and clears the connection, service and loader; onUnbound
 * is called in either case.
 */
package app.cynenex;

final class UnbindTask extends Task {
  final ExtractionManager owner;

  @Override
  public final void execute() {
    if (ExtractionManager.getService(owner) != null) {
      ExtractionManager.getLogger(owner).d("Unbind from service.");
      // This call needs the stored connection, so it must run before clearConnection.
      ExtractionManager.getContext(owner).unbindService(ExtractionManager.getConnection(owner));
      ExtractionManager.clearConnection(owner);
      ExtractionManager.setService(owner, null);
      ExtractionManager.clearLoader(owner);
    }
    ExtractionManager.onUnbound(owner);
  }

  UnbindTask(ExtractionManager owner) {
    this.owner = owner;
  }
}
