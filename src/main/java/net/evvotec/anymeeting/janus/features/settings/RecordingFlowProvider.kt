/*
 * Builds, on each call, a flow that sends a recording request for the current conference over the
 * settings manager's socket connection and yields RecordingEvent replies. Setup failures are
 * returned as an error flow instead of being thrown from invoke.
 */
package net.evvotec.anymeeting.janus.features.settings

import request.RecordingRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.logErrors
import model.RecordingEvent

internal class RecordingFlowProvider(
    private val manager: SettingsManager
) : Function0<Flow<*>> {
    override fun invoke(): Flow<*> {
        // Without a conference id, no request is sent and an empty flow is returned, which also
        // skips logErrors.
        val conferenceId = manager.settingsStore.conferenceId?.toLong() ?: return emptyFlow<Nothing>()
        val request = RecordingRequest(conferenceId, 11)
        return try {
            val typeSerializer = try {
                JsonParser.json.serializersModule.serializer<RecordingEvent>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            manager.socketConnection.sendRequest(request, typeSerializer, 10_000)
        } catch (e: Exception) {
        errorFlow(e)
        }.logErrors(manager.logger)
    }
}
