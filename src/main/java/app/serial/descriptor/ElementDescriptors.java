/*
 * Lets a JavaType's element descriptors be used in a for-each loop; each iterator call starts a
 * new walk from index 0.
 */
package app.serial.descriptor;

import app.markers.KotlinMarker;

import java.util.Iterator;

public final class ElementDescriptors implements Iterable<JavaType>, KotlinMarker {
   final JavaType descriptor;

   public ElementDescriptors(JavaType descriptor) {
      this.descriptor = descriptor;
   }

   @Override
   public final Iterator<JavaType> iterator() {
      return new ElementDescriptorIterator(this.descriptor);
   }
}
