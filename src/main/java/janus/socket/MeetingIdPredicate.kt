/*
 * Accepts only events that have no transaction and whose sender equals meetingId; a non-null
 * userName must also equal the event's jsep.
 */
package janus.socket

import app.janus.event.JanusEvent

internal class MeetingIdPredicate(
  private val meetingId: Long,
  private val userName: String?,
) : (JanusEvent) -> Boolean {
  override fun invoke(event: JanusEvent): Boolean {
    val tid = event.transaction
    if (tid != null) return false
    val sender = event.sender
    return sender != null && sender == meetingId && (userName == null || event.jsep == userName)
  }
}
