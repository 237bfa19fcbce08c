/*
 * Exposes a session's bandwidth and network-type flows, plus suspend calls taking a Continuation
 * that await readiness and stop the session.
 */
package app.meeting.session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import app.call.media.Bandwidth;
import app.call.media.NetworkType;

public interface SessionController {
    Flow<Bandwidth> getStatusFlow();

    Flow<NetworkType> getEventFlow();

    Object awaitSessionReady(Continuation<? super Unit> continuation);

    Object stop(Continuation<? super Unit> continuation);
}
