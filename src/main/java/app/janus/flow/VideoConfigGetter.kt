/*
 * Returns the owner's videoConfig flow unchanged, adding no mapping or filtering of its own.
 */
package app.janus.flow

import video.VideoOutManager

import app.call.config.VideoPublisherConfig
import kotlinx.coroutines.flow.Flow

class VideoConfigGetter(

    private val owner: VideoOutManager

) : () -> Flow<VideoPublisherConfig> {

    override fun invoke(): Flow<VideoPublisherConfig> {

        return owner.videoConfig
    }
}
