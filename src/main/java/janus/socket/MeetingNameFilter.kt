package janus.socket

import app.janus.event.JanusEvent

/**
 * Filters JanusEvents whose janus field (the event type, e.g. "slowlink") equals the given name.
 */
public class MeetingNameFilter(
  name: String,
) : FilteredEventPredicate(MeetingNameMatcher(name)) {
  private class MeetingNameMatcher(private val name: String) : (JanusEvent) -> Boolean {
    override fun invoke(event: JanusEvent): Boolean {
      return event.janus == name
    }
  }
}
