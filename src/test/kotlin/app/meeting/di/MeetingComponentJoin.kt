/*
 * Builds the meeting component the way the app builds it, against a local MeetingServer, and joins
 * its state holder to a meeting so tests can drive both. plain() makes proxies that answer null to
 * every call; joinComponent uses them for the token and user-info providers. It then sets the
 * server environment, builds the component, reads the state holder out of a private provider field
 * by reflection and applies a join configuration.
 */
package app.meeting.di

import android.app.Activity
import android.content.Context
import app.meeting.state.MeetingStateHolder
import app.meeting2.AttendantConnectionInfo
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingStatus
import app.meeting3.MeetingSettings
import config.server.ServerConfig
import java.lang.reflect.Proxy
import javax.inject.Provider
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.api.MeetingDependencies
import providers.ContextModule
import providers.NetworkModule
import stubs.server.meeting.MeetingServer

/** An interface whose members all answer null. */
internal inline fun <reified T> plain(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

/**
 * The meeting component on [server], built as MeetingDependencyHolder builds it, and its state
 * holder joined to the meeting of [login] ("Weekly", hosted by Ann).
 */
internal fun joinComponent(server: MeetingServer, context: Context, login: AttendantConnectionInfo): Pair<MeetingComponentImpl, MeetingStateHolder> {
    // The HTTP client builder comes from the server's trustingClient(), so the component's network
    // module talks to this server; both providers are null-answering proxies.
    val dependencies = MeetingDependencies(
        Configuration.DEV, plain<ITokenProvider>(), plain<IUserInfoProvider>(),
        server.trustingClient().newBuilder(), Activity::class.java
    )
    // Set before build() so that anything read from ServerConfig while the component is built
    // already sees the DEV configuration.
    ServerConfig.initServerConfigEnv(dependencies.configuration)
    val component = MeetingComponentImpl.Builder()
        .setAppModule(ContextModule(context))
        .setNetworkModule(NetworkModule(dependencies))
        .build() as MeetingComponentImpl
    // The state holder is read through the private conferenceControlProvider field; renaming that
    // field in MeetingComponentImpl makes getDeclaredField throw NoSuchFieldException here.
    val field = MeetingComponentImpl::class.java.getDeclaredField("conferenceControlProvider").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val meeting = (field.get(component) as Provider<MeetingStateHolder>).get()
    // The join info marks the meeting STARTED on the server's node URL, unlocked, with no
    // password, open to join requests and not an SFU meeting. Its code comes from login, so it
    // matches the meeting the test asks the server about.
    meeting.applyConfiguration(
        MeetingJoinInfo(
            MeetingStatus.STARTED, server.nodeUrl, "", login.meetingCode, "Ann", "Weekly", null, null, null, null,
            isSfuMeeting = false, isLocked = false, allowJoinRequests = true, requiresPassword = false
        ),
        login,
        MeetingSettings()
    )
    // The component serves view models; the holder is what tests call quitMeeting on at the end.
    return component to meeting
}
