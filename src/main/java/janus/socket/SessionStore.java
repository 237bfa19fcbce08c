package janus.socket;

import json.ReaderWriter;
import janus.messages.Request2;
import janus.messages.SocketEvent;

/**
 * Stores socket events keyed by Request2 and reads them back.
 */
public interface SessionStore {
    <T> T getOrFetch(String raw, ReaderWriter<T> reader);

    Object[] getValues(Request2 eventKey);

    /**
     * Returns whether the event was stored.
     */
    boolean putValue(Request2 eventKey, SocketEvent messageEvent);

    String getStringValue(Request2 key);

    boolean hasValue(Request2 eventKey);

    <T> T getOrFetchItem(SocketEvent messageEvent, ReaderWriter<T> reader);

    SocketEvent getKey(String id);
}
