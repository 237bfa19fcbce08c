/*
 * Turns the outgoing video connection info, mute flag and bandwidth mode into VideoData by handing
 * all three to the participant source. It can be used wherever a three-argument suspend function
 * value is expected.
 */
package net.evvotec.anymeeting.meeting.data.repository

import datasource.ParticipantSource
import net.evvotec.anymeeting.janus.data.model.peer.VideoConnectionInfo
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.meeting.domain.model.conference.VideoData

class VideoPreviewDataFunction(private val receiver: ParticipantSource) :
    suspend (VideoConnectionInfo, Boolean?, BandwidthLimitMode) -> VideoData {

    override suspend operator fun invoke(
        connectionInfo: VideoConnectionInfo,
        isMuted: Boolean?,
        bandwidthMode: BandwidthLimitMode
    ): VideoData = receiver.transformOutgoingVideoData(connectionInfo, isMuted, bandwidthMode)

}
