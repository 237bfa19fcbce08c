package app.janus.flow;

import app.call.config.AudioMode;
import app.call.config.VideoConnectionInfo;
import app.call.participants.FlowParticipantListener;
import kotlinx.coroutines.flow.h_2;
import app.kotlin.Pair;

import java.util.List;

/**
 * Listener for flow participants. Devices, the active device, the enabled state and the range are
 * each observed as h_2 streams.
 */
public interface PollController extends FlowParticipantListener {
    void setMode(int i);

    void applyRoute(boolean enabled, AudioMode audioMode);

    h_2<List<VideoConnectionInfo>> observeDevices(int i);

    h_2<List<VideoConnectionInfo>> observeAvailableDevices();

    void setMuted(boolean muted);

    h_2<VideoConnectionInfo> observeActiveDevice();

    void setVolume(int i);

    h_2<Boolean> observeEnabled();

    /**
     * The range comes as a pair of integers.
     */
    h_2<Pair<Integer, Integer>> observeRange();
}
