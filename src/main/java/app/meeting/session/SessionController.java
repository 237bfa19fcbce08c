package app.meeting.session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.h_2;
import app.call.media.Bandwidth;
import app.call.media.NetworkType;

public interface SessionController {
    h_2<Bandwidth> getStatusFlow();

    h_2<NetworkType> getEventFlow();

    /**
     * Suspends until the session reports ready, then resumes with Unit.
     */
    Object awaitSessionReady(Continuation<? super Unit> continuation);

    Object stop();
}
