/*
 * Returns one of several meeting objects chosen by providerId, casting the results of two untyped
 * providers to whatever the chosen branch needs. Ids 0, 3 and 5 pair a SocketConnection with a
 * connection or peer factory, and 6 builds RtcCallManager. Ids 1, 2 and 4 go through
 * createSocket(), and any other id builds a calls monitor picked by API level. Every branch needs
 * a ClassBridge module and providers of matching types, or get() throws ClassCastException.
 */
package app.di3

import javax.inject.Provider
import am.webrtc.EglBase
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import annotation.AnnotationOutManager as AnnotationManager
import app.analytics3.AnalyticsEventFactory
import app.call.monitor.TelecomCallsMonitor
import video.VideoOutManager as VideoStreamManager
import app.media.peer.RtcConnectionFactory
import app.util.reflect.ClassBridge
import app.webrtc.RtcCallManager
import config.server.ServerConfig
import kotlinx.coroutines.CoroutineDispatcher as b0_2
import janus.socket.ConnectionManager
import janus.socket.SocketConnection
import janus.socket.SocketEventCodec
import janus.socket.SocketMessageCodec
import janus.socket.SocketResponseCodec
import media.MediaManager as MediaManager2
import net.valroza.NodeSocket
import net.valroza.WebSocketImpl
import net.evvotec.anymeeting.meeting.data.datasource.hardware.call.GsmCallsMonitor
import net.evvotec.logger.LoggerFactory
import okhttp3.OkHttpClient
import rtc.media.PeerFactory

class ConnectionServiceFactory<T>(
    private val module: Any,
    private val firstProvider: Provider<*>,
    private val secondProvider: Provider<*>,
    val providerId: Int
) : Provider<T> {

    /**
     * The cast to T is unchecked because T is erased, so a wrong T fails only where the caller
     * uses the result, not here.
     */
    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? = when (providerId) {
        0 -> {
            module as ClassBridge
            AnnotationManager(
                (firstProvider.get() as SocketConnection),
                (secondProvider.get() as RtcConnectionFactory)
            )
        }
        1 -> createSocket()
        2 -> createSocket()
        3 -> {
            module as ClassBridge
            MediaManager2(
                (firstProvider.get() as SocketConnection),
                (secondProvider.get() as PeerFactory)
            )
        }
        // Id 4 matches no case inside createSocket(), so it reaches that function's else branch
        // and yields a NodeSocket.
        4 -> createSocket()
        5 -> {
            module as ClassBridge
            VideoStreamManager(
                (firstProvider.get() as SocketConnection),
                (secondProvider.get() as RtcConnectionFactory)
            )
        }
        6 -> {
            module as ClassBridge
            val context = firstProvider.get() as Context
            val eglBase = secondProvider.get() as EglBase
            // Only the EGL context of the EglBase is handed over, together with the environment
            // name read from ServerConfig at call time.
            RtcCallManager(context, eglBase.eglBaseContext, ServerConfig.environmentName)
        }
        else -> {
            module as ClassBridge
            val context = firstProvider.get() as Context
            // The nullable cast lets the provider return null, and that null is passed on
            // unchanged to whichever monitor is built.
            val manager = secondProvider.get() as TelephonyManager?
            // API level 31 and above use the newer calls monitor
            if (Build.VERSION.SDK_INT >= 31) TelecomCallsMonitor(context, manager)
            else GsmCallsMonitor(context, manager)
        }
    }

    // Provider ids 1, 2 and any other id reaching here select the BelmeVan, Janus and Node sockets
    fun createSocket(): ConnectionManager = when (providerId) {
        1 -> {
            module as ClassBridge
            val dispatcher = firstProvider.get() as b0_2
            val client = secondProvider.get() as OkHttpClient
            // These analytics values are set as a side effect of building the BelmeVan socket.
            // They change again each time this id is resolved.
            AnalyticsEventFactory.sessionId = ServerConfig.environmentName
            // deviceId is built from ServerConfig.domain. Both static writes happen before the
            // socket is constructed, so they stay in place even if the WebSocketImpl constructor
            // then throws.
            AnalyticsEventFactory.deviceId = "https://meeting.${ServerConfig.domain}"
            WebSocketImpl(
                dispatcher,
                client,
                LoggerFactory.createLogger("BelmeVanSocket", "BelmeVan socket"),
                SocketEventCodec()
            )
        }
        2 -> {
            module as ClassBridge
            val dispatcher = firstProvider.get() as b0_2
            val client = secondProvider.get() as OkHttpClient
            val logger = LoggerFactory.createLogger("JanusWebSocket", "Janus socket")
            // One logger instance goes to both the socket and its response codec, unlike the
            // BelmeVan branch, whose SocketEventCodec takes no logger.
            WebSocketImpl(dispatcher, client, logger, SocketResponseCodec(logger))
        }
        else -> {
            module as ClassBridge
            val dispatcher = firstProvider.get() as b0_2
            val client = secondProvider.get() as OkHttpClient
            val logger = LoggerFactory.createLogger("SocketIo", "Node socket")
            NodeSocket(dispatcher, client, logger, SocketMessageCodec(logger))
        }
    }
}
