/*
 * Keeps SocketEvents under Request2 keys, looks them up by key or string id, and decodes raw
 * strings or stored events into typed values through a KSerializer.
 */
package janus.socket;

import kotlinx.serialization.KSerializer;
import messages.Request2;
import messages.SocketEvent;

public interface SessionStore {
    <T> T getOrFetch(String raw, KSerializer<T> reader);

    Object[] getValues(Request2 eventKey);

    boolean putValue(Request2 eventKey, SocketEvent messageEvent);

    String getStringValue(Request2 key);

    boolean hasValue(Request2 eventKey);

    <T> T getOrFetchItem(SocketEvent messageEvent, KSerializer<T> reader);

    SocketEvent getKey(String id);
}
