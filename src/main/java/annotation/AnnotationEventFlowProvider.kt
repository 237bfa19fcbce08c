/*
 * Supplies, as a no-argument function, a flow of AnnotationSuspendState replies to a
 * MeetingAdminMessage sent over the owner's sharer socket connection. Anything thrown while
 * building or sending the request becomes a flow through errorFlow. Errors raised during
 * collection go to ObserveEventsErrorHandler, which emits nothing.
 */
package annotation

import annotation2.AnnotationSuspendState
import app.annotation.messages.MeetingAdminMessage
import app.meeting.session.JsonConfig
import app.util.errorFlow
import errors.AppException
import janus.socket.SocketConnection
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.serialization.serializer

class AnnotationEventFlowProvider(
    private val owner: AnnotationOutManager,
) : Function0<Flow<AnnotationSuspendState>> {
    override fun invoke(): Flow<AnnotationSuspendState> {
        val connection: SocketConnection = owner.sharer
        val request: MeetingAdminMessage = MeetingAdminMessage(1)
        return (
            try {
                // A failed lookup is rewrapped as AppException, and the outer catch converts it
                // into errorFlow instead of throwing it to the caller.
                val serializer = try {
                    JsonConfig.lenientJson.serializersModule.serializer<AnnotationSuspendState>()
                } catch (e: Exception) {
                    throw AppException("serializer not found", e)
                }
                connection.sendRequest(
                    request,
                    serializer,
                    10000L,
                )
            } catch (e: Exception) {
                errorFlow(e)
            }
        )
            .catch(ObserveEventsErrorHandler()::handle)
    }
}
