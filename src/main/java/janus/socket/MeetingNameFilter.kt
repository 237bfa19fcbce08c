package janus.socket

import app.janus.event.JanusEvent

/**
 * Filters JanusEvents whose jsep equals the given name.
 */
public class MeetingNameFilter(
  name: String,
) : JanusEventHandler(filter = MeetingNameMatcher(name)) {
  private class MeetingNameMatcher(private val name: String) : (JanusEvent) -> Boolean {
    override fun invoke(event: JanusEvent): Boolean {
      // Compares the event's jsep, not its janus field, with the given name.
      return event.jsep == name
    }
  }
}
