/*
 * Wraps an int whose bits are read as an unsigned 32-bit value. Equality and hashing use the raw
 * bits, toString prints the unsigned number, and compareTo orders values through
 * BundleUtils.compare.
 */
package app.kotlin;

import app.util.BundleUtils;

public final class UnsignedInt implements Comparable {
   private final int value;

   private UnsignedInt(int value) {
      this.value = value;
   }

   public static final UnsignedInt box_impl(int v) {
      return new UnsignedInt(v);
   }

   // Formats the bits as an unsigned 32-bit number.
   public static String toString_impl(int value) {
      // Widening to long and masking with 4294967295L keeps only the low 32 bits, so -1 prints as
      // 4294967295.
      return String.valueOf((long)value & 4294967295L);
   }

   @Override
   public final int hashCode() {
      return this.value;
   }

   @Override
   public final boolean equals(Object other) {
      int value = this.value;
      return other instanceof UnsignedInt && value == ((UnsignedInt)other).value;
   }

   public final int unbox_impl() {
      return this.value;
   }

   @Override
   public final String toString() {
      return toString_impl(this.value);
   }

   @Override
   public final int compareTo(Object other) {
      // The argument is cast without a type check, so passing something other than an UnsignedInt
      // throws ClassCastException.
      int otherValue = ((UnsignedInt)other).value;
      return BundleUtils.compare(this.value, otherValue);
   }
}
