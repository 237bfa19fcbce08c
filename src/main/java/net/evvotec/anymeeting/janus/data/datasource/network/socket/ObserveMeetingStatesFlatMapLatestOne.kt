/*
 * Sends the join-await timeout into the collector when the value is true; when it is false, it
 * sends an empty flow that completes at once.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal suspend fun FlowCollector<Unit>.observeMeetingStatesFlatMapLatestOne(
    upstreamValue: Boolean,
    connection: SocketConnectionImpl
) {
   val upstream: Flow<Unit> = when {
        upstreamValue -> flow<Unit> {
            joinAwaitTimeout(connection)
        }
        else -> emptyFlow()
    }

    // emitAll suspends until the chosen flow ends, so for true this call lasts the whole timeout
    // unless cancelled.
    emitAll(upstream)
}
