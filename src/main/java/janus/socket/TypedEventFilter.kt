/*
 * Adapts a NodeEvent predicate to any SocketEvent; any other event yields false without calling
 * filter.
 */
package janus.socket

import app.events.NodeEvent
import messages.SocketEvent

open class TypedEventFilter(
  private val filter: (NodeEvent) -> Boolean
) : (SocketEvent) -> Boolean {
  final override fun invoke(event: SocketEvent): Boolean {
    return event is NodeEvent && filter(event)
  }
}
