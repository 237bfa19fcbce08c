/*
 * Builds one of five objects by providerId from two untyped providers. Ids 0 to 3 pair a
 * SocketConnection with a PeerFactory or RtcConnectionFactory to build the attendee, screenshare,
 * stats or network manager. Any other id creates the FirebirdAuthenticatedApi service through
 * RestApiServiceGenerator, and only that branch requires module to be an ActivityScopeModule.
 */
package app.di3

import javax.inject.Provider
import app.analytics.meeting.MeetingStatsManager as PeerStatsManager
import app.media.peer.RtcConnectionFactory
import app.network.SettingsManager2 as PeerNetworkManager
import app.util.reflect.ClassBridge
import attendee2.AttendeeManager as AttendeePeerManager
import config.server.ServerConfig
import heap.android.tracking.ActivityScopeModule
import janus.socket.SocketConnection
import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdAuthenticatedApi
import rtc.media.PeerFactory
import screenshare.ScreenshareInManager as ScreenshareManager

class NetworkServiceFactory<T>(
    private val module: Any,
    private val firstProvider: Provider<*>,
    private val secondProvider: Provider<*>,
    val providerId: Int
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? = when (providerId) {
        0 -> {
            // Ids 0 to 3 need a ClassBridge module, so a ClassCastException here means the id and
            // the module were paired wrongly.
            module as ClassBridge
            AttendeePeerManager(
                (firstProvider.get() as SocketConnection),
                (secondProvider.get() as PeerFactory)
            )
        }
        1 -> {
            module as ClassBridge
            ScreenshareManager(
                (firstProvider.get() as SocketConnection),
                (secondProvider.get() as RtcConnectionFactory)
            )
        }
        2 -> {
            module as ClassBridge
            PeerStatsManager(
                (firstProvider.get() as SocketConnection),
                (secondProvider.get() as PeerFactory)
            )
        }
        3 -> {
            module as ClassBridge
            PeerNetworkManager(
                (firstProvider.get() as SocketConnection),
                (secondProvider.get() as PeerFactory)
            )
        }
        else -> {
            // Because module is typed Any, this one class serves both kinds of module. The module
            // passed in must still match the id, or this cast throws.
            module as ActivityScopeModule
            val generator = firstProvider.get() as RestApiServiceGenerator
            val interceptor = secondProvider.get() as ApiTokenAuthenticationInterceptor
            // The interceptor from the second provider is passed to createService together with
            // ServerConfig.apiBaseUrl, which is read again on each call.
            generator.createService(FirebirdAuthenticatedApi::class.java, ServerConfig.apiBaseUrl, interceptor)
        }
    }
}
