package janus.socket;

import app.function.Function1;
import app.janus.connection.ConnectionState;
import kotlin.Unit;
import json.ReaderWriter;
import janus.messages.Request2;
import janus.messages.SocketEvent;
import kotlinx.coroutines.flow.h_2;
import kotlinx.coroutines.flow.p0_2;
import kotlinx.coroutines.flow.t0_2;

/**
 * Socket connection that streams events as flows, along with its error and connection state.
 */
public interface ConnectionManager {
    h_2<Unit> observeEvents(Request2 eventKey);

    void sendMessage(String msg);

    void subscribe(Request2 eventKey);

    void unsubscribe(String id);

    void disconnect();

    <T> h_2<T> pollUntil(Request2 eventKey,
                         ReaderWriter<T> reader, long timeoutMs);

    <T> h_2<T> observeFiltered(ReaderWriter<T> reader,
                               Function1<? super SocketEvent, Boolean> filter);

    h_2<String> observeIds(Function1<? super SocketEvent, Boolean> filter);

    p0_2<Throwable> getError();

    t0_2<ConnectionState> getState();
}
