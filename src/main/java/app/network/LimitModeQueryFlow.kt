/*
 * Builds a request flow that sends a MeetingAdminMessage over the settings manager's socket and
 * decodes the reply as MeetingSecuritySettings, logging any failure.
 */
package app.network

import app.meeting.session.JsonConfig
import errors.AppException
import app.annotation.messages.MeetingAdminMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import app.call.media.MeetingSecuritySettings
import app.util.errorFlow
import app.util.logErrors
import kotlin.reflect.typeOf

internal class LimitModeQueryFlow(private val settings: SettingsManager) : () -> Flow<MeetingSecuritySettings> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Flow<MeetingSecuritySettings> {
        val socket = settings.socket
        val request = MeetingAdminMessage(9)
        // Any exception from the serializer lookup or from creating the request is turned into an
        // errorFlow, so invoke itself does not throw and the error appears only when the flow is
        // collected.
        val response: Flow<MeetingSecuritySettings> = try {
            val serializer = try {
                JsonConfig.json.serializersModule.serializer(typeOf<MeetingSecuritySettings>()) as KSerializer<MeetingSecuritySettings>
            } catch (e: Exception) {
                throw AppException("serializer not found", e)
            }
            socket.request(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // Error logging wraps both the real response and the errorFlow fallback.
        return response.logErrors(settings.logger)
    }
}
