/*
 * Abstract base that stores one integer code, fixed at construction, for subclasses to expose.
 */
package errors;

public abstract class ErrorCode {
    private final int code;

    public ErrorCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
