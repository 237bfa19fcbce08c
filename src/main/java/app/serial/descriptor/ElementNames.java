/*
 * Makes a JavaType's element names iterable; every iterator call returns a fresh
 * ElementNameIterator that starts at the first name.
 */
package app.serial.descriptor;

import app.markers.KotlinMarker;

import java.util.Iterator;

public final class ElementNames implements Iterable<String>, KotlinMarker {
   final JavaType descriptor;

   public ElementNames(JavaType descriptor) {
      this.descriptor = descriptor;
   }

   @Override
   public final Iterator<String> iterator() {
      return new ElementNameIterator(this.descriptor);
   }
}
