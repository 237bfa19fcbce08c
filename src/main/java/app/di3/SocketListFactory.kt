/*
 * Builds a BandwidthObserver from a ConnectivityManager for id 0, or a
 * VideoSubscriberConfigManager from a SocketConnection for any other id, from one provider whose
 * value must match the id.
 */
package app.di3

import javax.inject.Provider
import android.net.ConnectivityManager
import app.network2.BandwidthObserver
import app.util.reflect.ClassBridge
import janus.socket.SocketConnection
import video.config.VideoSubscriberConfigManager

class SocketListFactory<T>(
    private val module: ClassBridge,
    private val provider: Provider<*>,
    val providerId: Int
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? = when (providerId) {
        // A new observer is constructed on every get() call.
        0 -> BandwidthObserver(provider.get() as ConnectivityManager)
        else -> VideoSubscriberConfigManager((provider.get() as SocketConnection))
    }
}
