/*
 * Routes a remote-description failure to the optional callback, or rethrows it when none is set so
 * the failure propagates.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector

internal class RemoteDescriptionErrorHandler(
    private val onError: (suspend (Throwable) -> Unit)?
) {
    suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable) {
        val handler = onError
        if (handler != null) {
            handler(cause)
        } else {
            throw cause
        }
    }
}
