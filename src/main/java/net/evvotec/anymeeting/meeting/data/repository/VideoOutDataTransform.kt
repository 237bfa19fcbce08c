/*
 * Builds outgoing VideoData by handing the connection info, the nullable previous flag and the
 * nullable bandwidth limit mode to participantSource, which computes the result; this class only
 * gives that call an invoke form.
 */
package net.evvotec.anymeeting.meeting.data.repository

import participant.ParticipantSource
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.meeting.domain.model.conference.VideoData
import peer.VideoConnectionInfo

internal class VideoOutDataTransform(private val participantSource: ParticipantSource) {

    suspend operator fun invoke(connectionInfo: VideoConnectionInfo, previous: Boolean?, mode: BandwidthLimitMode?): VideoData {
        return participantSource.transformOutgoingVideoData(connectionInfo, previous, mode)
    }
}
