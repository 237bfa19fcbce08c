package messages

/**
 * Base of every message the app sends on one of its sockets: node events (MessageEvent), Janus
 * requests (PluginRequest) and BelmeVan events. SocketConnection picks the socket by subclass.
 */
abstract class Request2 {
    /**
     * The message as the JSON text written to the socket, or null when it has none.
     */
    open fun buildJson(): String? = null

    /**
     * Short text logged in place of the payload, or null to log the payload itself.
     */
    open fun eventName(): String? = null
}
