/*
 * Builds a MeetingNetworkManager from four injected providers on every get() call. build()
 * resolves each dependency again and constructs a new manager each time, so this factory holds no
 * instance of its own.
 */
package app.di3

import javax.inject.Provider
import app.call.media.NetworkManagerConfig
import app.network.MeetingNetworkManager
import app.network2.NetworkObserver
import app.network2.SpeedTest
import app.util.reflect.ClassBridge
import janus.socket.SocketConnection

class ConnectionMonitorFactory<T>(
    private val module: ClassBridge,
    private val socketConnectionProvider: Provider<SocketConnection>,
    private val speedTestProvider: Provider<SpeedTest>,
    private val networkObserverProvider: Provider<NetworkObserver>,
    private val configProvider: Provider<NetworkManagerConfig>
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? {
        val socketConnection: SocketConnection = socketConnectionProvider.get()
        val speedTest: SpeedTest = speedTestProvider.get()
        val networkObserver: NetworkObserver = networkObserverProvider.get()
        val config: NetworkManagerConfig = configProvider.get()
        // The providers are called in the order socket, speed test, observer, config, but the
        // constructor takes the observer before the speed test; keep that argument order if either
        // list changes.
        return MeetingNetworkManager(socketConnection, networkObserver, speedTest, config)
    }
}
