/*
 * Sends the connection's keep-alive flow into the collector when an interval is given; when the
 * interval is null, it completes at once.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend fun FlowCollector<Unit>.observeMeetingStatesFlatMapLatestTwo(
    keepAliveInterval: Long?,
    connection: SocketConnectionImpl
) {
    // The keep-alive flow runs only while a value is present
    val upstream: Flow<Unit> = when {
        // Only the null check uses the interval; its value is not passed to startJanusKeepAlive.
        keepAliveInterval != null -> connection.startJanusKeepAlive()
        else -> emptyFlow()
    }

    emitAll(upstream)
}
