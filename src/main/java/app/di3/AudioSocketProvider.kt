/*
 * Builds one of two objects from three upstream providers chosen by id: id 0 gives an audio stream
 * manager, and any other id gives a video publisher config manager. Each provider is read once per
 * build, in constructor argument order, so callers must pass them in the order the chosen id
 * expects.
 */
package app.di3

import android.media.AudioManager
import app.call.media.NetworkManagerConfig
import app.call.monitor.AudioFocusMonitor
import app.call.monitor.PhoneStateProvider
import hardware.AudioStreamManager
import janus.socket.SocketConnection
import javax.inject.Provider
import rtc.media.PeerFactory
import video.config.VideoPublisherConfigManager

class AudioSocketProvider<T>(private val module : Any, private val firstProvider : Provider<*>, private val secondProvider : Provider<*>, private val thirdProvider : Provider<*>, val id : Int) : Provider<T> {
    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? {
        return when (id) {
            0 -> {
                var managerProvider = firstProvider as Provider<AudioManager>
                var focusMonitorProvider = secondProvider as Provider<AudioFocusMonitor>
                var callsMonitorProvider = thirdProvider as Provider<PhoneStateProvider>
                // A provider of the wrong type throws ClassCastException here, when its value is
                // passed to the constructor.
                AudioStreamManager(managerProvider.get(), focusMonitorProvider.get(), callsMonitorProvider.get())
            }

            else -> {
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var peerFactoryProvider = secondProvider as Provider<PeerFactory>
                var configProvider = thirdProvider as Provider<NetworkManagerConfig>
                VideoPublisherConfigManager(connectionProvider.get(), peerFactoryProvider.get(), configProvider.get())
            }
        }
    }
}
