/*
 * Produces a flow that requests TimedSettings over the settings manager's socket, with a
 * ClientEvent built from the current preference value, then decodes the reply and logs failures.
 */
package app.network

import app.meeting.session.JsonConfig
import errors.AppException
import app.events.ClientEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import model.TimedSettings
import app.util.errorFlow
import app.util.logErrors
import kotlin.reflect.typeOf

internal class TimedSettingsFlow(private val settings: SettingsManager) : () -> Flow<TimedSettings> {
    // Requests the timed settings only while a lifetime is known, otherwise emits nothing.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Flow<TimedSettings> {
        // Read once per invoke, so a later preference change does not affect a flow that is
        // already built.
        val lifetime = settings.preferences.value
        return if (lifetime != null) {
            val socket = settings.socket
            // The preference value is converted to Long to build the ClientEvent.
            val event = ClientEvent(lifetime.toLong(), 11)
            // Errors from the serializer lookup or from creating the request become an errorFlow
            // instead of escaping invoke, so callers see them only on collection.
            val response: Flow<TimedSettings> = try {
                val serializer = try {
                    JsonConfig.json.serializersModule.serializer(typeOf<TimedSettings>()) as KSerializer<TimedSettings>
                } catch (e: Exception) {
                    throw AppException("serializer not found", e)
                }
                socket.request(event, serializer, 10000L)
            } catch (e: Exception) {
                errorFlow(e)
            }
            response.logErrors(settings.logger)
        } else {
            emptyFlow()
        }
    }
}
