/*
 * Covers sending feedback by e-mail, once through the view model alone with a fixed profile and
 * once through the running app's settings screens. The view model zips the log folder into the
 * files directory. It then starts an ACTION_SEND intent carrying the description, the room and
 * session identifiers, and the archive's content URI. The first test polls the main looper until
 * that intent appears, because archiving runs on another dispatcher. The second taps through the
 * screen and waits for the last send intent.
 */
package net.evvotec.anymeeting.ui.features.settings

import collab.tap
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.UserInfo
import app.livedata3.Event
import app.meeting.info.MeetingInfo
import collab.idleMain
import collab.startMain
import collab.waitOnMain
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream
import meeting.errors.MeetingError
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.domain.model.feedback.FeedbackType
import net.evvotec.anymeeting.ui.features.settings.features.sendfeedback.SendFeedbackViewModel
import net.evvotec.logger.getLogsDirectory
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SendFeedbackTest {

    /**
     * The log file and the expected archive both live in this application's directories.
     */
    private val context: Application = RuntimeEnvironment.getApplication()

    /** The signed-in profile as the feedback screen reads it: the last meeting and its session. */
    private val profile = object : MeetingInfo {
        // Session and room values are fixed so that the mail body can be checked for both.
        override fun getSessionId() = "session-42"
        override fun getRoomName() = "123456789"
        override val resultLiveData = MutableLiveData<Event<MeetingError>>()
        // refreshInfo returns null and the state LiveData starts empty; the checks use only the
        // getters.
        override suspend fun refreshInfo(): UserInfo? = null
        override val stateLiveData: LiveData<UserInfo?> = MutableLiveData()
        override fun getUserAvatar(): String? = null
        override fun getUserEmail() = "user@example.org"
        override fun getUserName() = "User"
        override fun isLoggedIn() = true
    }

    @Test
    fun sendsTheDescriptionAndZippedLogsByEmail() {
        // One log file in the logs directory, so the archive must hold exactly this one entry.
        File(context.getLogsDirectory(), "log_1.txt").writeText("a log line")

        // The feedback screen hands its activity to the view model.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val viewModel = SendFeedbackViewModel(profile)
        viewModel.setFeedbackType(FeedbackType.IDEA)
        viewModel.setDescription("The join button is hard to find.")
        // The intent is started on the activity passed here, which is where shadowOf(activity)
        // reads it.
        viewModel.sendLogs(activity)
        // The archive is written on the IO dispatcher, the intent is started back on the main one.
        val deadline = System.currentTimeMillis() + 5000
        var intent: Intent? = null
        while (intent == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
            // Sleeps only while nothing has started yet, giving the IO work time without
            // busy-spinning.
            if (intent == null) Thread.sleep(20)
        }

        // Fails here if 5 s passed without any started intent.
        assertNotNull(intent)
        assertEquals(Intent.ACTION_SEND, intent!!.action)
        assertEquals(listOf("support@vendor.example"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The subject ends with the label of the feedback type, Idea for FeedbackType.IDEA.
        assertTrue(intent.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(" - Idea"))
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("The join button is hard to find."))
        // The room name and session come from the fixed profile above.
        assertTrue(text, text.contains("123456789") && text.contains("session-42"))

        val stream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI carries the app's file provider authority; the archive itself is read directly
        // from filesDir below.
        assertEquals("net.serverdata.newmeeting.files", stream.authority)
        assertEquals("Logs.zip", stream.lastPathSegment)
        // generateSequence stops at the first null nextEntry, which yields every entry name in
        // order.
        val names = ZipInputStream(File(context.filesDir, "Logs.zip").inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name }.toList()
        }
        assertEquals(listOf("log_1.txt"), names)
    }

    /**
     * Runs the whole app so that the real feedback screen is used.
     */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun theFeedbackScreenKeepsItsTypeAndSendsTheReport() {
        val rest = RestServer().start()
        try {
            val main = startMain().get()
            main.findViewById<View>(R.id.settings_item)!!.tap()
            idleMain()
            main.findViewById<View>(R.id.sendReportLabel)!!.tap()
            idleMain()

            // A tap on the type already chosen leaves it chosen.
            main.findViewById<View>(R.id.problemChip)!!.tap()
            idleMain()
            main.findViewById<EditText>(R.id.descriptionEditText)!!.setText("Echo in every call.")
            // The send button takes one tap in 1.5 s of the device's uptime, which starts at 0 here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // The 2 s of idling moved uptime past 1.5 s, so this first tap counts.
            main.findViewById<View>(R.id.send_feedback_item)!!.tap()
            var mail: Intent? = null
            // Drains all started intents each round and keeps the last send intent, skipping any
            // other intents the screens started.
            waitOnMain { mail = generateSequence { shadowOf(main).nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_SEND }; mail != null }
            // The chip tap left Problem as the type, which the subject's suffix shows.
            assertTrue(mail!!.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(" - Problem"))
            assertTrue(mail!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Echo in every call."))
        } finally {
            rest.stop()
        }
    }
}
