/*
 * Exception with the fixed message "Not connected" and null as the second AppException argument.
 */
package errors;

public final class NotConnectedException extends AppException {
    public NotConnectedException() {
        super("Not connected", null);
    }
}
