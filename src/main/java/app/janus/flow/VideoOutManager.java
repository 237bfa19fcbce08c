package app.janus.flow;

import app.call.config.AudioMode;
import app.call.config.RtcPeerState;
import app.call.config.VideoConnectionInfo;
import app.call.media.BackgroundEffect;
import app.call.participants.FlowParticipantListener;
import kotlinx.coroutines.flow.h_2;
import kotlinx.coroutines.flow.t0_2;

/**
 * Listener for flow participants. The title comes as a t0_2; the other observable values come as
 * h_2 streams.
 */
public interface VideoOutManager extends FlowParticipantListener {
    t0_2<String> observeTitle();

    void setCallInfo(BackgroundEffect newCallSettings);

    h_2<Long> observeDuration();

    h_2<Boolean> observeRinging();

    h_2<Boolean> observeActive();

    void hangUp();

    void setNumber(String number);

    void applyRoute(boolean enabled, AudioMode audioMode);

    h_2<VideoConnectionInfo> observeDevices();

    h_2<RtcPeerState> observeState();

    h_2<BackgroundEffect> observeCallInfo();
}
