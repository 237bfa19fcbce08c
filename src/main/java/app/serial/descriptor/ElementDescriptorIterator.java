/*
 * Walks a JavaType's elements in index order, yielding each element's descriptor; remove always
 * throws.
 */
package app.serial.descriptor;

import app.markers.KotlinMarker;

import java.util.Iterator;

public final class ElementDescriptorIterator implements Iterator, KotlinMarker {
   final JavaType descriptor;
   private int remaining;

   ElementDescriptorIterator(JavaType descriptor) {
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
      // The index counts up from the front. With 3 elements, remaining goes 3, 2, 1, which gives
      // indices 0, 1, 2. After that, hasNext returns false.
      int index = descriptor.getElementsCount() - this.remaining--;
      return descriptor.getElementDescriptor(index);
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
