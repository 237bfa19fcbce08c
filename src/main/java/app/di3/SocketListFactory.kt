package app.di3

import javax.inject.Provider
import android.net.ConnectivityManager
import app.network2.BandwidthObserver
import app.util.reflect.ClassBridge
import janus.socket.SocketConnection
import video.config.VideoSubscriberConfigManager

/**
 * Id 0 expects a ConnectivityManager from the provider; any other id expects a SocketConnection.
 */
class SocketListFactory(
    private val module: ClassBridge,
    private val provider: Provider<*>,
    val providerId: Int
) : Provider<Any> {

    override fun get(): Any = when (providerId) {
        0 -> BandwidthObserver(provider.get() as ConnectivityManager)
        else -> VideoSubscriberConfigManager((provider.get() as SocketConnection))
    }
}
