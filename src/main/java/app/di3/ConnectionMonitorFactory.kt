package app.di3

import android.net.ConnectivityManager
import app.network2.BandwidthObserver
import app.util.reflect.ClassBridge
import janus.socket.SocketConnection
import video.config.VideoSubscriberConfigManager

/**
 * Id 0 expects a ConnectivityManager from the provider; any other id expects a SocketConnection.
 */
class ConnectionMonitorFactory(
    private val module: ClassBridge,
    private val provider: o5.a_2<Any>,
    val providerId: Int
) : o5.a_2<Any> {

    override fun get(): Any = when (providerId) {
        0 -> BandwidthObserver(provider.get() as ConnectivityManager)
        else -> VideoSubscriberConfigManager((provider.get() as SocketConnection))
    }
}
