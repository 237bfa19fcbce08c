package app.di3

import app.call.media.NetworkManagerConfig
import app.network.MeetingNetworkManager
import app.network.monitor.NetworkObserver
import app.network.monitor.SpeedTest
import app.util.reflect.ClassBridge
import janus.socket.SocketConnection

/**
 * Resolves its four dependencies and builds one MeetingNetworkManager per call.
 */
class NetworkStatsFactory(
    private val module: ClassBridge,
    private val socketConnectionProvider: o5.a_2<SocketConnection>,
    private val speedTestProvider: o5.a_2<SpeedTest>,
    private val networkObserverProvider: o5.a_2<NetworkObserver>,
    private val configProvider: o5.a_2<NetworkManagerConfig>
) : o5.a_2<Any> {

    override fun get(): Any {
        val socketConnection: SocketConnection = socketConnectionProvider.get()
        val speedTest: SpeedTest = speedTestProvider.get()
        val networkObserver: NetworkObserver = networkObserverProvider.get()
        val config: NetworkManagerConfig = configProvider.get()
        // The constructor takes the observer before the speed test, unlike the provider order.
        return MeetingNetworkManager(socketConnection, networkObserver, speedTest, config)
    }
}
