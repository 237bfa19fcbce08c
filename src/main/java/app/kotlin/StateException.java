/*
 * A RuntimeException whose one constructor always takes a message.
 */
package app.kotlin;

public final class StateException extends RuntimeException {
   public StateException(String message) {
      super(message);
   }
}
