/*
 * Builds a flow of invited attendees by sending one request over the manager's socket connection
 * and decoding the reply as a set, with errors logged through the manager's logger.
 */
package net.evvotec.anymeeting.janus.features.attendee

import f9.RequestMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.logErrors
import o8.InvitedAttendee

class InvitedAttendeeFlowFactory(private val manager: AttendeeManager) :
    (() -> Flow<Set<InvitedAttendee>>) {
    override fun invoke(): Flow<Set<InvitedAttendee>> {
        val connection = manager.socketConnection
        val event = RequestMessage(3)
        val response = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<Set<InvitedAttendee>>()
            } catch (e: Exception) {
                // The outer catch below takes this SocketException, so a missing serializer
                // reaches callers as a failing flow rather than a throw from invoke.
                throw SocketException("serializer not found", e)
            }
            connection.sendRequest(event, serializer, 10000L)
        } catch (ex: Exception) {
            errorFlow<Set<InvitedAttendee>>(ex)
        }
        return response.logErrors(manager.logger)
    }
}
