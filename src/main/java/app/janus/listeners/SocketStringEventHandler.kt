package app.janus.listeners

/**
 * Gives string socket events a handler without any effect.
 */
class SocketStringEventHandler {
    suspend operator fun invoke(value: String) {
        // The event is received but deliberately ignored.
    }
}
