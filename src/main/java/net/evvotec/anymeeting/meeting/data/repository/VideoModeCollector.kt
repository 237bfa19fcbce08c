package net.evvotec.anymeeting.meeting.data.repository

import participant.ParticipantSource
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.domain.model.video.VideoMode
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as JanusVideoMode

/**
 * Reordering or adding constants in either enum breaks the ordinal mapping; extra janus values
 * throw an index error.
 */
class VideoModeCollector<T>(private val collector: FlowCollector<VideoMode>, private val participantSource: ParticipantSource) : FlowCollector<T> {
    // The janus and domain video modes share the same order, so they are mapped by ordinal
    override suspend fun emit(value: T) = collector.emit(VideoMode.values()[(value as JanusVideoMode).ordinal])
}
