/*
 * Builds, on each call, a flow that sends a SlowlinkEvent request over the settings manager's
 * socket connection and yields ConferenceState2 replies. It needs no conference id, so there is no
 * early empty return.
 */
package net.evvotec.anymeeting.janus.features.settings

import request.SlowlinkEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.logErrors
import model.ConferenceState2

internal class SecuritySettingsFlowProvider(
    private val manager: SettingsManager
) : Function0<Flow<*>> {
    override fun invoke(): Flow<*> {
        val connection = manager.socketConnection
        val request = SlowlinkEvent(9)
        return try {
            val typeSerializer = try {
                JsonParser.json.serializersModule.serializer<ConferenceState2>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            connection.sendRequest(request, typeSerializer, 10_000)
        } catch (e: Exception) {
            // An exception from the serializer lookup or from sendRequest is returned as an error
            // flow, and both outcomes then pass through logErrors.
            errorFlow(e)
        }.logErrors(manager.logger)
    }
}
