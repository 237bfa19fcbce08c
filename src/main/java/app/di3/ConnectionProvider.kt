/*
 * Wires, by providerId, either a meeting manager from a dispatcher, a socket connection and a
 * listener list, or a socket connection built from three connection managers. The same three
 * providers serve both cases, so what each one must supply depends on the id.
 */
package app.di3

import javax.inject.Provider
import app.util.reflect.ClassBridge
import kotlinx.coroutines.CoroutineDispatcher as b0_2
import janus.socket.ConnectionManager
import janus.socket.SocketConnection
import janus.socket.SocketConnectionImpl
import app.call.participants.ParticipantListener as BaseManager
import app.janus.meeting.MeetingManager

class ConnectionProvider<T>(
    private val module: ClassBridge,
    private val firstProvider: Provider<*>,
    private val secondProvider: Provider<*>,
    private val thirdProvider: Provider<*>,
    val providerId: Int
) : Provider<T> {

    @Suppress("UNCHECKED_CAST")
    override fun get(): T = build() as T
    fun build(): Any? = when (providerId) {
        // The list cast does not check its element type; a wrong element type fails only when a
        // listener is used.
        0 -> MeetingManager(
            firstProvider.get() as b0_2,
            (secondProvider.get() as SocketConnection),
            thirdProvider.get() as List<BaseManager>
        )
        else -> SocketConnectionImpl(
            (firstProvider.get() as ConnectionManager),
            (secondProvider.get() as ConnectionManager),
            (thirdProvider.get() as ConnectionManager)
        )
    }
}
