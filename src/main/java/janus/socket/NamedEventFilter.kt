package janus.socket

import app.events.NodeEvent

class NamedEventFilter(name: String) : TypedEventFilter(
  filter = EventNameMatcher(name)
) {
  private class EventNameMatcher(private val name: String) : (NodeEvent) -> Boolean {
    override fun invoke(event: NodeEvent): Boolean {
      // Matches on the message field of the event.
      return event.message == name
    }
  }
}
