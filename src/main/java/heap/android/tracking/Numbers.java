package heap.android.tracking;

/** Static helpers for interacting with numbers and performing math operations. */
public final class Numbers {
  /** Maps a scroll state to a phase code; unknown states map to 0. */
  public static int mapPhase(int state) {
    // For example, state 0 maps to 3 and state 2 maps to 2.
    switch (state) {
      case 0: return 3;
      case 1: return 1;
      case 2: return 2;
    }

    return 0;
  }

  /**
   * Helper method to perform this common operation; exists only to make other code more readable.
   *
   * @return (offset - andThenActivityTracking) * offset2 + andThenJCMInitialized.
   */
  public static float lerp(float offset, float andThenActivityTracking, float offset2, float andThenJCMInitialized) {
    // For example, (5 - 1) * 2 + 3 = 11.
    return (offset - andThenActivityTracking) * offset2 + andThenJCMInitialized;
  }
}
