/*
 * Describes a socket connection: it takes a URL to connect to, subscribes and unsubscribes by
 * event key or id, and exposes incoming SocketEvents as flows, either raw, filtered by a predicate
 * or decoded through a KSerializer. Errors arrive on a SharedFlow and the current ConnectionState
 * on a StateFlow.
 */
package janus.socket;

import app.janus.connection.ConnectionState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.serialization.KSerializer;
import messages.Request2;
import messages.SocketEvent;

public interface ConnectionManager {
    Flow<Unit> observeEvents(Request2 eventKey);

    void dispatchUrl(String url);

    void subscribe(Request2 eventKey);

    void unsubscribe(String id);

    void disconnect();

    <T> Flow<T> pollUntil(Request2 eventKey,
                         KSerializer<T> reader, long timeoutMs);

    <T> Flow<T> observeFiltered(KSerializer<T> reader,
                               Function1<? super SocketEvent, Boolean> filter);

    Flow<String> observeIds(Function1<? super SocketEvent, Boolean> filter);

    SharedFlow<Throwable> getError();

    StateFlow<ConnectionState> getState();
}
