/*
 * Checked exception with constructors taking a message, a cause, or both.
 */
package events;

public final class HeapException extends Exception {
    public HeapException(String message) {
        super(message);
    }

    public HeapException(Throwable throwable) {
        super(throwable);
    }

    public HeapException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
