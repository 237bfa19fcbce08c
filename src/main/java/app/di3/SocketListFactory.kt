package app.di3

import app.util.reflect.ClassBridge
import j6.b0_2
import janus.socket.ConnectionManager
import janus.socket.SocketConnection
import janus.socket.SocketConnectionImpl
import manager.BaseManager
import app.janus.meeting.MeetingManager

/**
 * Id 0 builds MeetingManager from a dispatcher, the connection and the manager list. Any other id
 * combines three ConnectionManagers into a SocketConnectionImpl.
 */
class SocketListFactory(
    private val module: ClassBridge,
    private val firstProvider: o5.a_2<Any>,
    private val secondProvider: o5.a_2<Any>,
    private val thirdProvider: o5.a_2<Any>,
    val providerId: Int
) : o5.a_2<Any> {

    /**
     * The list cast is unchecked; a wrong element type would surface only when the list is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any = when (providerId) {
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
