/*
 * Sends a one-shot request for the full attendee set over the manager's socket connection and
 * returns the answer as a flow of sets. A failed serializer lookup or a failed send ends as an
 * error flow rather than a thrown exception. Every result flow passes through the manager's logger
 * before it is returned.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.serializer
import request.RequestTemplate
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.logErrors
import model.Attendee

internal class AttendeeListRequest(private val manager: AttendeeManager) :
    () -> Flow<Set<Attendee>> {

    override fun invoke(): Flow<Set<Attendee>> {
        val connection = manager.socketConnection

        val request = RequestTemplate(2)

        val result: Flow<Set<Attendee>> = try {
            // A missing serializer is rethrown as SocketException, so the outer catch wraps it the
            // same way as a send failure.
            val serializer = try {
                JsonParser.getSocketJson().serializersModule.serializer<Set<Attendee>>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }

            connection.sendRequest(request, serializer, 10000)
        } catch (e: Exception) {
            errorFlow(e)
        }

        return result.logErrors(manager.logger)
    }

}
