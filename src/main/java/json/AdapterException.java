/*
 * An unchecked IllegalArgumentException subtype, so handlers of that type catch it too.
 */
package json;

public class AdapterException extends IllegalArgumentException {
    public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }

    public AdapterException(String message) {
        super(message);
    }
}
