/*
 * Turns attendee lists into two outputs for a listener: which screen feeds to enable and which one
 * is current. Both onAttendeesChanged and setCurrentScreen store their input and then call update,
 * so the current screen is recomputed after either one changes. FlowVideoSelectionListener hands
 * both outputs on as StateFlow values.
 */
package app.video.pager

import attendee.Attendant
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Picks the incoming screen shares among the attendees: every attendee sharing a screen has its
 * feed enabled, and one of them (the one chosen with setCurrentScreen, else the first) is the
 * current screen. Reports both to a listener.
 */
class VideoSelection(private val listener: VideoSelectionListener) {

  /* Change listener interface. */
  interface VideoSelectionListener {
    /** The IDs of the attendees whose screen feeds to enable. */
    fun onEnabledVideosChanged(enabledVideos: List<Long>)
    /** The ID of the current screen as a one-item list, empty while nobody shares. */
    fun onCurrentScreenChanged(currentScreen: List<Long>)
  }
  /* Flow-based change listener. */
  class FlowVideoSelectionListener(
    private val enabledVideos: MutableStateFlow<List<Long>>,
    private val currentScreen: MutableStateFlow<List<Long>>
  ) : VideoSelectionListener {

    /**
     * Assigning to a MutableStateFlow emits nothing when the new list equals the old one, so
     * repeated identical reports reach collectors once.
     */
    override fun onEnabledVideosChanged(enabledVideos: List<Long>) {
      this.enabledVideos.value = enabledVideos
    }

    override fun onCurrentScreenChanged(currentScreen: List<Long>) {
      this.currentScreen.value = currentScreen
    }
  }

  private var sharerIds: List<Long> = emptyList()
  /**
   * Kept even after that attendee stops sharing, so it becomes current again if they share later.
   */
  private var selectedId: Long? = null

  fun onAttendeesChanged(attendees: Collection<Attendant>) {
    // Comparing with true counts a null flag as not sharing; an id that does not parse as a Long
    // is dropped, so "12" gives 12 and "x" is left out.
    sharerIds = attendees.filter { it.hasScreenVideo == true }.mapNotNull { it.attendantId.toLongOrNull() }
    listener.onEnabledVideosChanged(sharerIds)
    update()
  }

  fun setCurrentScreen(id: Long) {
    selectedId = id
    update()
  }

  private fun update() {
    // A chosen screen that stopped sharing falls back to the first sharer.
    val current = selectedId?.takeIf { it in sharerIds } ?: sharerIds.firstOrNull()
    // Example: sharers [7, 3] with selectedId 3 give [3]; with selectedId 5 or null they give [7];
    // no sharers give [].
    listener.onCurrentScreenChanged(listOfNotNull(current))
  }
}
