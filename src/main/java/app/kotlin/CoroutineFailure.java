/*
 * A RuntimeException with no message or cause, made through its one no-argument constructor.
 */
package app.kotlin;

public final class CoroutineFailure extends RuntimeException {
   public CoroutineFailure() {
   }
}
