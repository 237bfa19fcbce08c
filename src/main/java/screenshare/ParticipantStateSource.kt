/*
 * Extends the participant listener with streams for callers to collect, plus two commands.
 * setAudioMode adds or drops a pause reason, and selectParticipant picks a feed by id.
 */
package screenshare

import app.call.config.VideoConnectionInfo
import app.call.participants.FlowParticipantListener
import attendee.Content
import kotlinx.coroutines.flow.Flow
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason

/**
 * The incoming screen share as the other meeting managers and the repository see it: the shared
 * content, the sharers' feeds and their connection states.
 */
interface ParticipantStateSource : FlowParticipantListener {
    /** Adds (enabled) or removes a reason to pause the incoming screen feeds. */
    fun setAudioMode(enabled: Boolean, pauseReason: PauseReason)

    /** Whether the shared content is playing (content-playing / content-stopped). */
    fun observeMeetingInfo(): Flow<Boolean>

    fun observeParticipantIds(): Flow<List<Long>>

    /**
     * The content is nullable, so collectors must handle its absence.
     */
    fun observeParticipantsSnapshot(): Flow<Content?>

    /** True while any sharer's feed is enabled. */
    fun observeLocalState(): Flow<Boolean>

    /** The presenter's screen feed, or null. */
    fun observeActiveSpeaker(): Flow<VideoConnectionInfo?>

    /**
     * Every sharer's screen feed as a list, alongside the single presenter feed.
     */
    fun observeParticipants2(): Flow<List<VideoConnectionInfo>>

    fun selectParticipant(id: Long)
}
