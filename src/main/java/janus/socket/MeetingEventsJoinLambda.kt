/*
 * Hands each received string to the connection's leaveMeeting as its second argument, with code 3.
 */
package janus.socket

internal class MeetingEventsJoinLambda(
  private val connection: SocketConnectionImpl,
) : suspend (String) -> Unit {
  override suspend fun invoke(p1: String) {
    connection.leaveMeeting(3, p1)
  }
}
