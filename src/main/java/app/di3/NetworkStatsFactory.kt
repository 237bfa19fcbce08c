/*
 * Builds a SocketChatManager from a SocketConnection for id 0, or a NetworkTypeObserver from a
 * ConnectivityManager for any other id, using the same single provider in both cases.
 */
package app.di3

import javax.inject.Provider
import android.net.ConnectivityManager
import app.chat.continuations.ChatManager as SocketChatManager
import app.network2.NetworkTypeObserver
import app.util.reflect.ClassBridge
import janus.socket.SocketConnection

class NetworkStatsFactory<T>(
    private val module: ClassBridge,
    private val provider: Provider<*>,
    val providerId: Int
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? = when (providerId) {
        // The provider's value must match the id, or the cast throws ClassCastException.
        0 -> SocketChatManager((provider.get() as SocketConnection))
        else -> NetworkTypeObserver(provider.get() as ConnectivityManager)
    }
}
