/*
 * An abstract base whose only state is one mutable text field.
 */
package messages

import kotlinx.serialization.Transient

/**
 * Base of every event read from a socket (NodeEvent, JanusEvent, raw BelmeVan text). payload keeps
 * the raw text the event was decoded from, so typed decoding can read it again.
 */
abstract class SocketEvent {
    @Transient
    var payload: String? = null
}
