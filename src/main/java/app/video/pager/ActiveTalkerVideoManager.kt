package app.video.pager

import attendee.Attendant
import attendee.TalkingInfo
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

/**
 * Picks the active talker among the attendees and, while enabled, reports the active talker's
 * video and ID to a listener.
 */
class ActiveTalkerVideoManager(private val listener: ActiveTalkerListener) {

  /* Change listener interface. */
  interface ActiveTalkerListener {
    /** List of the new IDs of videos to enable. */
    fun onEnabledVideosChanged(enabledVideos: List<Long>)
    /** The ID of the active talker. */
    fun onCurrentActiveTalkerChanged(activeTalkerId: String?)
  }
  /* Flow-based change listener. */
  class FlowActiveTalkerListener(
    private val enabledVideos: MutableStateFlow<List<Long>>,
    private val currentActiveTalker: MutableStateFlow<String?>
  ) : ActiveTalkerListener {

    override fun onEnabledVideosChanged(enabledVideos: List<Long>) {
      this.enabledVideos.value = enabledVideos
    }

    override fun onCurrentActiveTalkerChanged(activeTalkerId: String?) {
      currentActiveTalker.value = activeTalkerId
    }
  }

  private val logger: AppLogger = LoggerFactory.createLogger("ActiveTalkerVideoManager", "Incoming video")
  private val scope = CoroutineScope(Dispatchers.Default)

  private var attendees: Set<Attendant> = emptySet()
  private val attendeeStates = mutableMapOf<String, TalkingInfo>()
  private var updateJob: Job? = null

  private val activeTalkerIdDelegate =
    object : ObservableProperty<String?>(null) {
      override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
        // Setting the same ID again sends no event.
        if (oldValue != newValue) {
          onActiveTalkerChanged()
        }
      }
    }
  private var currentActiveTalkerId: String? by activeTalkerIdDelegate

  private val enabledDelegate = ManagerEnabledDelegate()
  var isEnabled: Boolean by enabledDelegate

  private inner class ManagerEnabledDelegate :
    ObservableProperty<Boolean>(false) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
      if (oldValue != newValue) {
        if (newValue) {
          onActiveTalkerChanged()
        } else {
          // Disabling clears the reported talker but does not report an empty list of enabled
          // videos.
          listener.onCurrentActiveTalkerChanged(null)
        }
      }
    }
  }

  /* Called when the active talker or the enabled state changes. */
  private fun onActiveTalkerChanged() {
    // Only send the event if allowed
    if (isEnabled) {
      // A non-numeric talker ID gives an empty list of enabled videos, but the ID itself is still
      // reported.
      listener.onEnabledVideosChanged(listOfNotNull(currentActiveTalkerId?.toLongOrNull()))
      listener.onCurrentActiveTalkerChanged(currentActiveTalkerId)
    }
    logger.d("Active talker set to ${findActiveTalker()?.let { "${it.screenName} ${it.attendantId}" }}")
  }

  /** Returns the attendee with a matching ID, or null if no attendee matches. */
  private fun findActiveTalker(): Attendant? {
    // A null ID matches no attendee, so this returns null.
    return attendees.find { it.attendantId == currentActiveTalkerId }
  }

  private fun getAttendeeState(a: Attendant): TalkingInfo {
    return attendeeStates.getOrDefault(a.attendantId, TalkingInfo(false, null, null))
  }

  /* Returns true if the attendee should be considered eligible to be the active talker. */
  private fun isEligible(a: Attendant?): Boolean {
    // Null, video-muted and current-user attendees can never become the active talker.
    return a != null && !a.isVideoMuted && !a.isCurrentUser
  }

  /* Selects a talker. The attendees must be populated and sorted by default order. */
  @Suppress("CyclomaticComplexMethod", "LongMethod")
  @Synchronized
  private fun selectActiveTalker() {
    val talker = findActiveTalker()
    val newTalker =
      attendees
        .filter { it.attendantId != currentActiveTalkerId }
        .filter { isEligible(it) }
        .filter { it.isUnmutedTalking() }
        .minByOrNull { getAttendeeState(it).talkingStartTime ?: Long.MAX_VALUE }
    when {
      /* If there currently is no eligible talker, choose the talker with the earliest start
        time, or the first eligible attendee in order if nobody is unmuted talking. It's possible
        that the current talker is not eligible to be talker, for example if their video is muted. */
      !isEligible(talker) -> currentActiveTalkerId = (newTalker ?: attendees.find { isEligible(it) })?.attendantId
      /* Switch right away if the current talker is self-muted and the new talker is not. */
      talker?.isSelfMuted == true && newTalker?.isSelfMuted == false ->
        currentActiveTalkerId = newTalker?.attendantId
      /* Check the end time of the current talker and the start time of the new talker. */
      talker != null &&
        (talker.isUnmutedTalking() ||
          (getAttendeeState(talker).isTalking ||
            getAttendeeState(talker).talkingEndTime != null &&
              System.currentTimeMillis() - getAttendeeState(talker).talkingEndTime!! < 2000)) ||
        (newTalker?.let { getAttendeeState(it).talkingStartTime }?.let {
          // A candidate who started 2000 ms ago or less does not replace the current talker yet.
          // Without a candidate this condition holds, so the talker is kept.
          System.currentTimeMillis() - it <= 2000
        }
          ?: true) -> {
        if (talker != null && !talker.isUnmutedTalking()) {
          // Check again once the new talker has talked for long enough
          newTalker?.let {
            // With no recorded start time the start counts as 0, so the elapsed time is large and
            // the delay comes out negative.
            val elapsedTime = System.currentTimeMillis() - (getAttendeeState(it).talkingStartTime ?: 0L)

            // A new job is launched on each pass through this branch, and the earlier job is not
            // cancelled here.
            updateJob =
              scope.launch {
                // The wait is the time left until the new talker reaches 2000 ms. With a start 500
                // ms ago it waits 1500 ms, and it never waits longer than 2000 ms.
                delay(minOf(2000L, 2000L - elapsedTime))
                selectActiveTalker()
              }
          }
            ?: run {
              // With no unmuted candidate, any pending recheck is dropped and the current talker
              // stays.
              updateJob?.cancel()
            }
        }
      }
      /* Change to the new talker immediately if they have talked for long enough. */
      else -> currentActiveTalkerId = newTalker?.attendantId
    }
  }

  /* Sets the list of attendees which the ActiveTalkerManager will handle. */
  @Synchronized
  fun setAttendees(attendees: Collection<Attendant>) {
    this.attendees = attendees.toSet()
    // Update the talking state of each attendee
    this.attendees.forEach { latest ->
      val state = attendeeStates[latest.attendantId]
      // Times are stamped only when the talking state flips, so repeated updates with the same
      // state keep the original start and end times.
      if (state == null || latest.isTalking != state.isTalking) {
        attendeeStates[latest.attendantId] = if (latest.isTalking) {
          TalkingInfo(true, System.currentTimeMillis(), null)
        } else {
          // On stopping, the earlier start time is kept and the end time is recorded, so a talker
          // counts as recent for 2000 ms after they stop.
          TalkingInfo(false, state?.talkingStartTime, System.currentTimeMillis())
        }
      }
    }
    // Recalculate the active talker
    selectActiveTalker()
  }

}
