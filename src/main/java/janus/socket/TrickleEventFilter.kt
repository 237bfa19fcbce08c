package janus.socket

/**
 * Matches events without a transaction sent by [meetingId].
 * The single-argument form only matches "trickle" events.
 */
internal class TrickleEventFilter(meetingId: Long, userName: String? = null) : JanusEventHandler(
  filter = MeetingIdPredicate(
    meetingId = meetingId,
    userName = userName,
  ),
) {
  /**
   * Defaults userName to "trickle", so only events whose jsep is "trickle" match.
   */
  constructor(meetingId: Long) : this(meetingId, "trickle")
}
