/*
 * Stateless Callback implementation, shared through INSTANCE.
 */
package heap.android.tracking;

public final class NoOpHandler implements Callback {
  public static final NoOpHandler INSTANCE = new NoOpHandler();
}
