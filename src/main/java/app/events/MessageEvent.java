/*
 * Immutable request that carries an event name, a message and a typed payload. toString renders
 * all three and takes the payload text from the overridable toJson.
 */
package app.events;

import messages.Request2;

public abstract class MessageEvent<T> extends Request2 {
    private final T data;
    private final String eventName;
    private final String message;

    public MessageEvent(String eventName, String message, T data) {
        this.eventName = eventName;
        this.message = message;
        this.data = data;
    }

    public final T getData() {
        return this.data;
    }

    public final String getEventName() {
        return this.eventName;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * The data as the JSON text sent with the event, or null when the event sends none.
     */
    public String toJson() {
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder("Event: ");
        s.append(this.eventName);
        s.append(", message: ");
        s.append(this.message);
        s.append(", data: ");
        // StringBuilder.append writes the word "null" when toJson returns null, so events without
        // data still print.
        s.append(toJson());
        return s.toString();
    }
}
