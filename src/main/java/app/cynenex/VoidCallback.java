/*
 * Callback with one method, notifyDone, that takes and returns nothing.
 */
package app.cynenex;

public interface VoidCallback {
  void notifyDone();
}
