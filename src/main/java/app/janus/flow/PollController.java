package app.janus.flow;

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason;
import app.call.config.VideoConnectionInfo;
import app.call.participants.FlowParticipantListener;
import kotlinx.coroutines.flow.Flow;
import kotlin.Pair;

import java.util.List;

/**
 * Listener for flow participants. Devices, the active device, the enabled state and the range are
 * each observed as Flow streams.
 */
public interface PollController extends FlowParticipantListener {
    void setMode(int i);

    void applyRoute(boolean enabled, PauseReason audioMode);

    Flow<List<VideoConnectionInfo>> observeDevices(int i);

    Flow<List<VideoConnectionInfo>> observeAvailableDevices();

    void setMuted(boolean muted);

    Flow<VideoConnectionInfo> observeActiveDevice();

    void setVolume(int i);

    Flow<Boolean> observeEnabled();

    /**
     * The range comes as a pair of integers.
     */
    Flow<Pair<Integer, Integer>> observeRange();
}
