/*
 * Groups two singleton SerialKind markers, CLASS and LIST. Their constructors are private, so each
 * is reachable only through its INSTANCE field.
 */
package app.serial.descriptor;

public abstract class StructureKind extends SerialKind {
   public StructureKind() {
      super(null);
   }

   public static final class CLASS extends StructureKind {
      public static final StructureKind.CLASS INSTANCE = new StructureKind.CLASS();

      private CLASS() {
      }
   }

   public static final class LIST extends StructureKind {
      public static final StructureKind.LIST INSTANCE = new StructureKind.LIST();

      private LIST() {
      }
   }
}
