/*
 * Re-emits the LockSource items that a socket connection yields for a node event source into the
 * receiving collector. It first looks up the LockSource serializer in the shared JsonParser module
 * at runtime, and any lookup exception is rethrown as a SocketException carrying the cause.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import locking.LockSource
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import nodes.NodeEventSource

suspend fun FlowCollector<LockSource>.emitLockNodeEvents(
    connection: SocketConnection,
    event: NodeEventSource,
) {
    // A serializer missing from the module is reported as a socket error
    @Suppress("UNCHECKED_CAST")
    val serializer = try {
        // The cast is unchecked because serializer(KType) is typed as KSerializer<Any?>.
        JsonParser.json.serializersModule.serializer(typeOf<LockSource>()) as KSerializer<LockSource>
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    // Suspends until the observed flow completes, forwarding every item it emits.
    emitAll(connection.observeNodeEvent(serializer, event))
}
