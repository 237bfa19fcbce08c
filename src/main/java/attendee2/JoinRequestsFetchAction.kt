/*
 * Asks the signaling layer for the current set of join requests, decoding the reply leniently as a
 * set of attendees and letting the request expire after 10000 ms.
 */
package attendee2

import app.annotation.messages.MeetingStateMessage
import app.meeting.session.JsonConfig
import app.util.errorFlow
import app.util.logErrors
import attendee.Attendant
import errors.AppException
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.serializer

class JoinRequestsFetchAction(
    private val manager: AttendeeManager
) {

    // Any failure while building the request is turned into a failing flow.
    operator fun invoke(
    ): Flow<Set<Attendant>> = try {
        manager.signaling.sendRequest(
            message = MeetingStateMessage(2),
            reader = try {
                // A failed serializer lookup is rewrapped as an AppException, which the outer
                // catch then returns as an error flow that is logged.
                JsonConfig.lenientJson.serializersModule.serializer<Set<Attendant>>()
            } catch (e: Exception) {
                throw AppException("serializer not found", e)
            },
            expiryMillis = 10000L
        )
    } catch (e: Exception) {
        errorFlow(e)
    }.logErrors(manager.logger)

}
