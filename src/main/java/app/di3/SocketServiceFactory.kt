/*
 * Builds one of nine meeting objects chosen by id from two providers. Ids 0 to 4 and 6 build the
 * annotation-in, audio, E2EE, BelmeVan, video-in and screenshare-out managers from a
 * SocketConnection plus a PeerFactory or RtcConnectionFactory. Id 5 combines the bandwidth and
 * network type observers into a NetworkObserver, id 7 builds the RtcConnectionFactory itself, and
 * any other id builds BluetoothUtil from a Context and an AudioManager. Unlike the sibling
 * factories, this class never casts module.
 */
package app.di3

import android.content.Context
import android.media.AudioManager
import annotation.AnnotationInManager
import app.analytics.meeting.BelmeVanManager
import app.janus.flow.VideoInManager
import app.janus.listeners.RtcAudioManager
import app.media.peer.RtcConnectionFactory
import app.network.E2eeManager
import app.network2.BandwidthObserver
import app.network2.NetworkObserver
import app.network2.NetworkTypeObserver
import janus.socket.SocketConnection
import javax.inject.Provider
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil
import rtc.media.PeerFactory
import ib.ScreenShareOutManager

class SocketServiceFactory<T>(private val module: Any, private val firstProvider: Provider<*>, private val secondProvider: Provider<*>, val id: Int)  : Provider<T> {
    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? {
        // No branch caches anything, so every get() constructs a new object from fresh provider
        // results.
        return when (id) {
            0 -> {
                // Casting to Provider<SocketConnection> is unchecked because of erasure, so a
                // wrong provider type surfaces only when the result of get() is passed to the
                // constructor.
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var factoryProvider = secondProvider as Provider<RtcConnectionFactory>
                AnnotationInManager( connectionProvider.get(), factoryProvider.get())
            }

            1 -> {
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var factoryProvider = secondProvider as Provider<RtcConnectionFactory>
                RtcAudioManager(connectionProvider.get(), factoryProvider.get())
            }

            2 -> {
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var peerFactoryProvider = secondProvider as Provider<PeerFactory>

                E2eeManager(connectionProvider.get(), peerFactoryProvider.get())
            }

            3 -> {
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var peerFactoryProvider = secondProvider as Provider<PeerFactory>

                BelmeVanManager(connectionProvider.get(), peerFactoryProvider.get())
            }

            4 -> {
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var factoryProvider = secondProvider as Provider<RtcConnectionFactory>
                VideoInManager(connectionProvider.get(), factoryProvider.get())
            }

            5 -> {
                // Id 5 needs no socket, and its provider pair must supply a BandwidthObserver
                // first and a NetworkTypeObserver second.
                var bandwidthProvider = firstProvider as Provider<BandwidthObserver>
                var typeProvider = secondProvider as Provider<NetworkTypeObserver>

                // The named arguments tie each observer to its parameter, so the two cannot be
                // swapped by position.
                NetworkObserver(
                    bandwidthObserver = bandwidthProvider.get(),
                    networkTypeObserver = typeProvider.get()
                )
            }

            6 -> {
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var factoryProvider = secondProvider as Provider<RtcConnectionFactory>

                ScreenShareOutManager(
                    connectionProvider.get(), factoryProvider.get()
                )
            }

            7 -> {
                var connectionProvider = firstProvider as Provider<SocketConnection>
                var peerFactoryProvider = secondProvider as Provider<PeerFactory>
                // Id 7 builds an RtcConnectionFactory, the type that ids 0, 1, 4 and 6 take as
                // their second argument, and passes the SocketConnection as its scope parameter.
                RtcConnectionFactory(
                    scope = connectionProvider.get(),
                    peerFactory = peerFactoryProvider.get()
                )
            }

            else -> {
                // Every id outside 0 to 7 lands here, so a misnumbered binding still tries to
                // build BluetoothUtil and throws ClassCastException only if the providers hold
                // other types.
                var contextProvider = firstProvider as Provider<Context>
                var managerProvider = secondProvider as Provider<AudioManager>
                BluetoothUtil(
                    context = contextProvider.get(),
                    audioManager = managerProvider.get()
                )
            }

        }
    }
}
