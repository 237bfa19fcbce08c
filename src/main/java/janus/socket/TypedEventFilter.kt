package janus.socket

import app.events.NodeEvent
import janus.socket.event.SocketEvent

internal open class TypedEventFilter(
  private val filter: (NodeEvent) -> Boolean
) : (SocketEvent) -> Boolean {
  final override fun invoke(event: SocketEvent): Boolean {
    // Non-NodeEvent socket events are rejected before the inner filter runs.
    return event is NodeEvent && filter(event)
  }
}
