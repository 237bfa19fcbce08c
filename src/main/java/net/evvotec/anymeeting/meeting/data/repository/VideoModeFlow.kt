/*
 * Turns an untyped upstream into a domain VideoMode flow. Every collect wraps the downstream in a
 * VideoModeCollector, which casts each value to the Janus mode and converts it.
 */
package net.evvotec.anymeeting.meeting.data.repository

import participant.ParticipantSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.domain.model.video.VideoMode

class VideoModeFlow(private val flow: Flow<*>, private val participantSource: ParticipantSource) : Flow<VideoMode> {
    override suspend fun collect(collector: FlowCollector<VideoMode>) = flow.collect(VideoModeCollector(collector, participantSource))
}
