/*
 * A message event whose event name is always "client-event".
 */
package app.events;

public abstract class ClientEvent<T> extends MessageEvent<T> {
    public ClientEvent(String message, T data) {
        super("client-event", message, data);
    }
}
