package annotation;

import app.call.config.RtcPeerState;

import app.call.participants.FlowParticipantListener;
import app.call.state.CallState;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.h_2;

public interface CallActions extends FlowParticipantListener {
    h_2<RtcPeerState> getState();

    void updateState(CallState state);

    void endCall();

    /**
     * A suspending call as seen from Java. The result goes to the continuation, and the returned
     * Object is either the result or the coroutine suspension marker.
     */
    Object sendReaction(String reaction, Continuation<? super Unit> continuation);

    h_2<Boolean> observeMuted();

    h_2<Boolean> observeScreenShare();
}
