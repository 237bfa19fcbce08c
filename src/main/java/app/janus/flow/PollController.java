package app.janus.flow;

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason;
import app.call.config.VideoConnectionInfo;
import app.call.participants.FlowParticipantListener;
import app.call.participants.ParticipantListener;
import app.janus.peer.PeerConnectionBase;
import app.janus.peer.PeerConnectionSubscriber;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;
import kotlin.Pair;

import java.util.Collection;
import java.util.List;

/**
 * The incoming video manager (VideoInManager): the grid pages, the pinned attendee, whether video
 * shows and the page range, each observed as Flow streams. bindScope and init are its names for the
 * two listener callbacks; its subscriber connections are the peer connections it reports.
 */
public interface PollController extends FlowParticipantListener {
    void setGridPage(int i);

    void setPaused(boolean enabled, PauseReason audioMode);

    Flow<List<VideoConnectionInfo>> getGridPageData(int i);

    Flow<List<VideoConnectionInfo>> getParticipants();

    void setVideoVisible(boolean muted);

    Flow<VideoConnectionInfo> getPinnedAttendeeFlow();

    void setGridPageSize(int i);

    Flow<Boolean> getScreenFlow();

    /**
     * The range comes as a pair of integers.
     */
    Flow<Pair<Integer, Integer>> getPageRange();

    Flow<List<PeerConnectionSubscriber>> getStateFlow();

    void bindScope(CoroutineScope scope);

    void init(List<? extends ParticipantListener> list);

    @Override
    default void onParticipantEvent(CoroutineScope scope) {
        bindScope(scope);
    }

    @Override
    default void onParticipantsChanged(List<? extends ParticipantListener> participants) {
        init(participants);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Flow<Collection<PeerConnectionBase>> observeParticipants() {
        return (Flow) getStateFlow();
    }
}
