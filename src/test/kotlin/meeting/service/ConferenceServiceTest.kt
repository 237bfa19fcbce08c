package meeting.service

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import collab.MeetingClients
import collab.bindConferenceService
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import collab.waitOnMain

/**
 * The meeting screen's service (part 10): bound through ConferenceServiceConnectionObserver, it runs
 * the joined meeting against the meeting server stand-in in the foreground with the meeting's
 * notification, and that notification's leave action leaves it; its microphone action shows the
 * microphone's state and turns it, and the call's volume leaves it as it is. The meeting's call keeps
 * its audio focus when the app comes back. A binding two owners share stays while one of them stops.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class ConferenceServiceTest {

    @Test
    fun joinedMeetingRunsInTheForegroundUntilTheNotificationLeavesIt() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            // What the meeting screen does on attach: the meeting component, then the service, bound
            // through the connection observer, which joins.
            val service = clients.joinApp("123456789", "7", "Ann")
            // The app goes to the background: the service alone holds the meeting.
            service.onUnbind(Intent(app, ConferenceConnectionService::class.java))

            val notification = shadowOf(service).lastForegroundNotification!!
            assertEquals("primary", notification.channelId)
            val leave = notification.actions.first { it.title == app.getString(R.string.leave_meeting) }
            service.onStartCommand(shadowOf(leave.actionIntent).savedIntent, 0, 1)

            waitOnMain { shadowOf(service).isForegroundStopped }
        }
    }

    @Test
    fun theNotificationsMicrophoneActionFollowsAndTurnsTheMicrophone() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The call's volume is up (not at its lowest).
            audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0)
            // The host may always unmute, so the notification has the microphone's action.
            val service = clients.joinApp("123456789", "7", "Ann", type = "host")
            service.onUnbind(Intent(app, ConferenceConnectionService::class.java))
            fun action(title: Int) = shadowOf(service).lastForegroundNotification!!.actions.orEmpty().firstOrNull { it.title == app.getString(title) }
            // The host joins with the microphone on: the notification offers to mute; its tap turns the microphone off.
            waitOnMain { action(R.string.button_mute) != null }
            service.onStartCommand(shadowOf(action(R.string.button_mute)!!.actionIntent).savedIntent, 0, 1)
            waitOnMain { action(R.string.button_unmute) != null }
            // A volume key turns the call louder (the system writes its volume setting): the microphone stays off.
            audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0)
            app.contentResolver.notifyChange(Settings.System.getUriFor("volume_voice"), null)
            idleMain()
            idleMain()
            assertNotNull(action(R.string.button_unmute))
            service.onStartCommand(shadowOf(action(R.string.button_unmute)!!.actionIntent).savedIntent, 0, 1)
            waitOnMain { action(R.string.button_mute) != null }
        }
    }

    @Test
    fun theMeetingKeepsItsAudioFocusWhenTheAppComesBack() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            val service = clients.joinApp("123456789", "7", "Ann")
            val audio = shadowOf(app.getSystemService(AudioManager::class.java))
            assertNotNull(audio.lastAudioFocusRequest)
            // The app goes to the background and comes back (Android binds it again).
            service.onUnbind(Intent(app, ConferenceConnectionService::class.java))
            service.onRebind(Intent(app, ConferenceConnectionService::class.java))
            idleMain()
            assertNull(audio.lastAbandonedAudioFocusRequest)
        }
    }

    @Test
    fun theServiceStaysWithAnOwnerWhileAnotherOneStops() {
        val app = RuntimeEnvironment.getApplication()
        leaveApp()
        val (_, binder) = bindConferenceService()
        val observer = ConferenceServiceConnectionObserver()
        // Two owners share the binding; one of them stops, the other stays started.
        observer.observeForever(app)
        observer.observeForever(app)
        idleMain()
        observer.removeObserver(app)
        idleMain()
        assertEquals(binder, observer.service.value)
    }
}
