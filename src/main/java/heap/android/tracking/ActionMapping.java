/*
 * Lookup table that ViewStateTracker.onPageState switches on: slot value 1 selects its selected
 * case, 2 its hidden case, and any slot left 0 falls to its default.
 */
package heap.android.tracking;

import enums.EnumHashes;

final class ActionMapping {
  static final int[] ordinalMap = new int[EnumHashes.values(3).length];

  static {
    try {
      ordinalMap[EnumHashes.ordinal(2)] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      ordinalMap[EnumHashes.ordinal(3)] = 2;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
