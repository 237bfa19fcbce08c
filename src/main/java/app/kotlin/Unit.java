/*
 * A single shared object reached through INSTANCE, whose toString returns kotlin.Unit.
 */
package app.kotlin;

public final class Unit {
   public static final Unit INSTANCE = new Unit();

   private Unit() {
   }

   @Override
   public final String toString() {
      return "kotlin.Unit";
   }
}
