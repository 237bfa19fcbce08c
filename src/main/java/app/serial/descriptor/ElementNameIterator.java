/*
 * Walks a JavaType's elements in index order, yielding each element's name from getElementName;
 * remove always throws.
 */
package app.serial.descriptor;

import app.markers.KotlinMarker;

import java.util.Iterator;

public final class ElementNameIterator implements Iterator, KotlinMarker {
   final JavaType descriptor;
   private int remaining;

   ElementNameIterator(JavaType descriptor) {
      this.descriptor = descriptor;
      this.remaining = descriptor.getElementsCount();
   }

   @Override
   public final boolean hasNext() {
      return this.remaining > 0;
   }

   @Override
   public final Object next() {
      JavaType descriptor = this.descriptor;
      // The index is the count minus remaining before the decrement. For 2 elements the calls read
      // names 0 then 1, and then hasNext is false.
      int index = descriptor.getElementsCount() - this.remaining--;
      return descriptor.getElementName(index);
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
