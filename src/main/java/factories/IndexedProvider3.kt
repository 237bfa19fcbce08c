/*
 * A Provider that serves two bindings chosen by index: network tuning built from remote config, or
 * a speed test.
 */
package factories

import app.api.RemoteConfigManager
import app.call.media.NetworkManagerConfig
import app.network2.SpeedTest
import app.util.reflect.ClassBridge
import javax.inject.Provider

/**
 * Picks the binding by index: 0 the network manager's tuning, read from the remote config keys of
 * the same names; any other index the speed test.
 */
class IndexedProvider3<T>(private val module: ClassBridge, val index: Int) : Provider<T> {
    /**
     * Nothing is cached: index 0 reads the five remote config values at the moment of each get,
     * and index 1 returns a new SpeedTest.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (index) {
        // The arguments are positional, three Long values and then the two Int frame rates, so
        // this order must match NetworkManagerConfig's constructor.
        0 -> NetworkManagerConfig(
            RemoteConfigManager.getLong("bandwidthModeSwitchDelay"),
            RemoteConfigManager.getLong("upLinkPacketLossGatherDelay"),
            RemoteConfigManager.getLong("upLinkMaxPacketLoss"),
            RemoteConfigManager.getInt("fpsVP8"),
            RemoteConfigManager.getInt("fpsH264")
        )
        else -> SpeedTest()
    } as T
}
