/*
 * Declares call controls: a flow of peer states, event-driven state updates, ending the call, an
 * annotation connection request, and flows of mute and screen-share status.
 */
package annotation;

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState;

import app.call.participants.FlowParticipantListener;
import annotation2.AnnotationEvent;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface CallActions extends FlowParticipantListener {
    Flow<RtcPeerState> getState();

    void updateState(AnnotationEvent state);

    void endCall();

    /**
     * Kotlin suspend signature as seen from Java: the returned Object is the result or the
     * suspension marker, and the continuation gets the outcome.
     */
    Object requestAnnotationConnection(String color, Continuation<? super Unit> continuation);

    Flow<Boolean> observeMuted();

    Flow<Boolean> observeScreenShare();
}
