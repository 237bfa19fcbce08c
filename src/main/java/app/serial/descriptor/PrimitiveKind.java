/*
 * Groups singleton SerialKind markers for boolean, byte, char and int. Each subclass has a private
 * constructor, so its INSTANCE is the only object of that kind, and kinds can be compared by
 * identity.
 */
package app.serial.descriptor;

public abstract class PrimitiveKind extends SerialKind {
   public PrimitiveKind() {
      super(null);
   }

   public static final class BOOLEAN extends PrimitiveKind {
      public static final PrimitiveKind.BOOLEAN INSTANCE = new PrimitiveKind.BOOLEAN();

      private BOOLEAN() {
      }
   }

   public static final class BYTE extends PrimitiveKind {
      public static final PrimitiveKind.BYTE INSTANCE = new PrimitiveKind.BYTE();

      private BYTE() {
      }
   }

   public static final class CHAR extends PrimitiveKind {
      public static final PrimitiveKind.CHAR INSTANCE = new PrimitiveKind.CHAR();

      private CHAR() {
      }
   }

   public static final class INT extends PrimitiveKind {
      public static final PrimitiveKind.INT INSTANCE = new PrimitiveKind.INT();

      private INT() {
      }
   }
}
