/*
 * Serves as a function that loads the invited-attendee set over signaling: each invoke sends
 * SignalingMessage(3), expects a Set<InvitedAttendee> response, and returns that flow with errors
 * logged.
 */
package attendee2

import app.annotation.messages.SignalingMessage
import app.meeting.session.JsonConfig
import app.util.logErrors
import app.util.errorFlow
import attendee.InvitedAttendee
import errors.AppException
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

class MeetingNetworkManager constructor(private val attendeeManager: AttendeeManager): () -> Flow<Set<InvitedAttendee>> {
    override fun invoke(): Flow<Set<InvitedAttendee>> {
        val signaling = attendeeManager.signaling
        val request = SignalingMessage(3)
        // If sendRequest throws, including an AppException from a missing serializer, the
        // exception is turned into an error flow, so callers always receive a Flow.
        val response = try { signaling.sendRequest(request,
            try {
                JsonConfig.lenientJson.serializersModule.serializer<Set<InvitedAttendee>>()
            } catch (exc: Exception) {
                throw AppException("serializer not found", exc)
            },
            10000L
        ) } catch (exc: Exception) { errorFlow(exc) }
        return response.logErrors(attendeeManager.logger)
    }
}
