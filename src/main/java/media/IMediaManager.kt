/*
 * A media manager interface whose listener callbacks are default methods delegating to start and
 * init. Implementers supply those two methods, setVideoMode and the flows.
 */
package media

import app.call.participants.ParticipantListener
import janus.event.SendVideoToFs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

/**
 * The meeting's media manager (MediaManager): whether the media session has started, the
 * FreeSWITCH state, the send-video-to-fs signal, the video layout mode and plugin events. The
 * managers' list hands it on as a ParticipantListener; start and init are its names for the two
 * callbacks.
 */
interface IMediaManager : ParticipantListener {
    val sessionStarted: Flow<Boolean>
    val freeSwitchState: Flow<Boolean>
    val sendVideoToFs: Flow<SendVideoToFs?>
    val videoMode: Flow<VideoMode>
    /**
     * The errors are untyped, and as a SharedFlow it gives collectors only the errors emitted
     * after they subscribe, unless the implementation configures replay.
     */
    val errors: SharedFlow<Any>

    fun setVideoMode(mode: VideoMode)
    fun start(scope: CoroutineScope)
    fun init(plugins: List<ParticipantListener>)

    override fun onParticipantEvent(scope: CoroutineScope) = start(scope)

    override fun onParticipantsChanged(participants: List<ParticipantListener>) = init(participants)
}
