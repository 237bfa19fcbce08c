package app.call.config

import janus.model.meeting.VideoCodecType

/**
 * Bitrates are in bits per second, for example a 1,000,000 bitrate with a 300,000 to 2,000,000
 * range.
 */
data class VideoPublisherConfig(
     val codec: VideoCodecType = VideoCodecType.VP8,
     private val maxBitrate: Int = 2_000_000,
     val bitrate: Int = 1_000_000,
     private val minBitrate: Int = 300_000,
     val fps: Int = 30
 ) {
     // H264 is published at a lower resolution than the other codecs
     val width: Int = if (codec == VideoCodecType.H264) 640 else 1280
     val height: Int = if (codec == VideoCodecType.H264) 480 else 720

 }
