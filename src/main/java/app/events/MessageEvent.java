package app.events;

import app.protocol.Request2;

import app.webrtc.StringBuilderFactory;

/**
 * An event with a name, a message and a data payload. toString prints "Event: <name>, message:
 * <message>, data: " followed by getDataString().
 */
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

    @Override
    public final String toString() {
        StringBuilder s = StringBuilderFactory.newBuilder("Event: ");
        s.append(this.eventName);
        s.append(", message: ");
        s.append(this.message);
        s.append(", data: ");
        s.append(getDataString());
        return s.toString();
    }
}
