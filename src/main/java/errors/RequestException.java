/*
 * Checked exception that keeps a numeric request error code. The message embeds both code and
 * reason, for example "Request error 404, reason: Not Found".
 */
package errors;

public final class RequestException extends Exception {
    private final int code;

    public RequestException(int code, String reason) {
        super("Request error " + code + ", reason: " + reason);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
