package app.di3

import android.net.ConnectivityManager
import app.chat.SocketChatManager
import app.network2.NetworkTypeObserver
import app.util.reflect.ClassBridge
import janus.socket.SocketConnection

/**
 * Id 0 expects the provider to give a SocketConnection; any other id expects a
 * ConnectivityManager.
 */
class NetworkServiceFactory(
    private val module: ClassBridge,
    private val provider: o5.a_2<Any>,
    val providerId: Int
) : o5.a_2<Any> {

    override fun get(): Any = when (providerId) {
        0 -> SocketChatManager((provider.get() as SocketConnection))
        else -> NetworkTypeObserver(provider.get() as ConnectivityManager)
    }
}
