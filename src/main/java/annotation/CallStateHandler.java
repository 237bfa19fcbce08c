package annotation;

import app.call.participants.FlowParticipantListener;
import app.call.state.CallState;

import kotlinx.coroutines.flow.h_2;

/**
 * Extends the participant listener with a call-active flag and a flow of call state.
 */
public interface CallStateHandler extends FlowParticipantListener {
    void setCallActive(boolean active);

    h_2<CallState> getCallState();
}
