/*
 * Flow-participant listener whose state is read through Kotlin flows and changed through setter
 * and command methods. The title is a StateFlow, so it always holds a current value.
 */
package app.janus.flow;

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason;
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState;
import app.call.config.VideoConnectionInfo;
import app.call.media.BackgroundEffect;
import app.call.participants.FlowParticipantListener;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Listener for flow participants. The title comes as a StateFlow; the other observable values come as
 * Flow streams.
 */
public interface VideoOutManager extends FlowParticipantListener {
    StateFlow<String> observeTitle();

    /**
     * Takes a BackgroundEffect, the same type that observeCallInfo emits.
     */
    void setCallInfo(BackgroundEffect newCallSettings);

    Flow<Long> observeDuration();

    Flow<Boolean> observeRinging();

    Flow<Boolean> observeActive();

    void hangUp();

    void setNumber(String number);

    void applyRoute(boolean enabled, PauseReason audioMode);

    Flow<VideoConnectionInfo> observeDevices();

    Flow<RtcPeerState> observeState();

    Flow<BackgroundEffect> observeCallInfo();
}
