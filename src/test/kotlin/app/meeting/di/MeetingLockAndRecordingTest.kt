package app.meeting.di

import android.app.Activity
import android.app.Application
import app.meeting.state.MeetingStateHolder
import app.meeting2.AttendantConnectionInfo
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingStatus
import app.meeting3.MeetingSettings
import app.network.SettingsManager2
import collab.MeetingClients
import collab.RunningMeeting
import config.server.ServerConfig
import java.lang.reflect.Proxy
import javax.inject.Provider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.api.MeetingDependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import providers.ContextModule
import providers.NetworkModule

/**
 * The host's lock and recording actions as the meeting stage calls them on the meeting component's
 * MeetingViewModel (MediaOptionsViewModel.setLocked, the start/stop recording action): the lock
 * goes out as set-meeting-locked and the recording as toggle-recording; the node tells the other
 * attendee, and the host's own recording state follows recording-status.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingLockAndRecordingTest {

    private inline fun <reified T> plain(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun <T> Flow<T>.await(predicate: (T) -> Boolean) = runBlocking { withTimeout(15_000) { first(predicate) } }

    private fun until(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        return condition()
    }

    @Test
    fun hostLocksTheMeetingAndTogglesRecording() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val server = clients.server
            val dependencies = MeetingDependencies(
                Configuration.DEV, plain<ITokenProvider>(), plain<IUserInfoProvider>(),
                server.trustingClient().newBuilder(), Activity::class.java
            )
            ServerConfig.initServerConfigEnv(dependencies.configuration)
            val component = MeetingComponentImpl.Builder()
                .setAppModule(ContextModule(context))
                .setNetworkModule(NetworkModule(dependencies))
                .build()
            val field = MeetingComponentImpl::class.java.getDeclaredField("conferenceControlProvider").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            val meeting = (field.get(component) as Provider<MeetingStateHolder>).get()
            meeting.applyConfiguration(
                MeetingJoinInfo(
                    MeetingStatus.STARTED, server.nodeUrl, "", "lock-1", "Ann", "Weekly", null, null, null, null,
                    isSfuMeeting = false, isLocked = false, allowJoinRequests = true, requiresPassword = false
                ),
                AttendantConnectionInfo(
                    "lock-1", "1", "11", false, "Ann", "ann@example.org", null, "host", "token",
                    isTrusted = true, isExternal = false, attendConnectionInfo = null
                ),
                MeetingSettings()
            )
            val host = component.meetingViewModel()
            val guest = RunningMeeting(clients, context, "lock-1", 2)
            // Both audio bridges up (the host then asks for the attendee list): each resets its recording state.
            guest.awaitAudioBridge()
            server.awaitReceived("client-event:attendee-list:1", 15_000)
            val guestSettings = guest.manager<SettingsManager2>()

            runBlocking { host.setRecording(true) }
            assertEquals("client-event:set-meeting-locked:1", server.awaitReceived("client-event:set-meeting-locked"))
            guestSettings.meetingLocked.await { it == true }
            assertTrue(server.meeting("lock-1").locked)

            runBlocking { host.startScreenShare() }
            assertEquals("client-event:toggle-recording:1", server.awaitReceived("client-event:toggle-recording"))
            guestSettings.layoutState.await { it.isRecording }
            assertTrue(until { host.isRecording() })

            runBlocking { host.startScreenShare() }
            guestSettings.layoutState.await { !it.isRecording }
            assertTrue(until { !host.isRecording() })
            meeting.quitMeeting(false)
        }
    }
}
