/*
 * The private constructor leaves INSTANCE as the only object; suppress sets the flag and no method
 * here clears it.
 */
package heap.android.tracking;

/**
 * Singleton holding a suppression flag.
 */
public final class TrackingSuppressor implements TrackingGuard {
  public final static TrackingSuppressor INSTANCE = new TrackingSuppressor();
  private boolean suppressed = false;

  private TrackingSuppressor() {}

  public boolean isSuppressed() { return suppressed; }

  public void suppress() { this.suppressed = true; }
}
