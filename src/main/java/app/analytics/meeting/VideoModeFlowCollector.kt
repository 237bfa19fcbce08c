/*
 * Collects emitted video modes and reports each recognised one as a fixed text event through the
 * manager's belmeVanManager, one event per value.
 */
package app.analytics.meeting

import app.video.VideoMode
import kotlinx.coroutines.flow.FlowCollector

private const val VIDEO_MODE_GRID = "video: grid"
private const val VIDEO_MODE_ACTIVETALKER = "video: active talker"
private const val VIDEO_MODE_OFF = "video: off"
private const val VIDEO_MODE_DRIVING = "video: off. Driving mode"

internal class VideoModeFlowCollector(private val manager: MeetingAnalyticsManager) : FlowCollector<VideoMode> {
  override suspend fun emit(value: VideoMode) {
    // GRID, ACTIVE_TALKER, NO_VIDEO and DRIVING each send their own label; any other mode sends
    // nothing.
    when (value) {
      VideoMode.GRID -> manager.belmeVanManager.sendEvent(VIDEO_MODE_GRID)
      VideoMode.ACTIVE_TALKER -> manager.belmeVanManager.sendEvent(VIDEO_MODE_ACTIVETALKER)
      VideoMode.NO_VIDEO -> manager.belmeVanManager.sendEvent(VIDEO_MODE_OFF)
      VideoMode.DRIVING -> manager.belmeVanManager.sendEvent(VIDEO_MODE_DRIVING)
      else -> Unit
    }
  }
}
