/*
 * Produces the VideoLimit flow on each invoke. It looks up an a_2 serializer and sends
 * SocketRequest(11) with it and 10000L over the manager's socket connection. The result passes
 * through logErrors with the manager's logger and is then mapped by VideoLimitMap.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.a_2
import kotlinx.serialization.serializer
import model.VideoLimit
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.logErrors
import request.SocketRequest

internal class VideoLimitSource(private val manager: SettingsManager) : Function0<Flow<VideoLimit>> {
    override fun invoke(): Flow<VideoLimit> {
        val connection = manager.socketConnection
        val request = SocketRequest(11)
        return logErrors(
            try {
                // A missing serializer is reported as a socket error and ends up in the error flow
                val serializer: KSerializer<a_2> = try {
                    JsonParser.json.serializersModule.serializer()
                } catch (e: Exception) {
                    throw SocketException("serializer not found", e)
                }
                connection.sendRequest(
                    request, serializer, 10000L
                )
            } catch (e: Exception) {
                // Any exception from the serializer lookup or sendRequest lands here and becomes
                // errorFlow(e), so invoke returns an error-carrying flow instead of throwing.
                errorFlow(e)
            },
            manager.logger
        ).run { VideoLimitMap(this) }
    }
}
