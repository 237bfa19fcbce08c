package screenshare;

import app.call.config.VideoConnectionInfo;
import app.call.participants.FlowParticipantListener;

import rtc.media.ActiveShare;

/**
 * The own outgoing screen share (ib.ScreenShareOutManager): its feed state as flows, plus the two
 * calls that change it: starting with the granted screen capture, and stopping.
 */
public interface MeetingEventSource extends FlowParticipantListener {
    /** The own outgoing screen feed, null while not sharing. */
    kotlinx.coroutines.flow.Flow<VideoConnectionInfo> observeState();

    /**
     * Starts sharing the screen the user granted; the feed is read back through observeState
     * rather than returned here.
     */
    void start(ActiveShare share);

    void stopSharing();

    /** The own outgoing screen feed, as the annotation managers follow it. */
    kotlinx.coroutines.flow.Flow<VideoConnectionInfo> observeEvents();
}
