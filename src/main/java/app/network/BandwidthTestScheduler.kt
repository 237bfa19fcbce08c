/*
 * Reads the manager's non-audio bitrate, then applies it as the video bitrate.
 */
package app.network

internal class BandwidthTestScheduler(
    private val manager: MeetingNetworkManager,
) {

    suspend operator fun invoke() {
        val uploadBitrate = manager.fetchVideoBitrate(isAudio = false)
        manager.applyVideoBitrate(uploadBitrate)
    }
}
