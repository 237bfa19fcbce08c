package net.evvotec.anymeeting.join

import android.app.Application
import android.os.Bundle
import android.os.Looper
import app.audio.JoinErrorMapper
import app.join2.MeetingJoinException
import app.meeting2.MeetingJoinData
import config.server.ServerConfig
import meeting.errors.MeetingError
import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogData
import net.evvotec.anymeeting.join.ui.navigation.JoinNavigationViewModel
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A secured meeting asks for its password; a blank answer asks again with the code's error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LobbyPasswordTest {

    @Test
    fun aSecuredMeetingAsksForThePasswordAndRejectsABlankOne() {
        val context = RuntimeEnvironment.getApplication()
        val viewModel = JoinNavigationViewModel(
            ConferenceServiceConnectionObserver(),
            JoinErrorMapper(ServerConfig.domain, context)
        )
        val dialogs = mutableListOf<PasswordDialogData>()
        viewModel.passwordDialogEvent.observeForever { event -> event?.contentIfNotHandled?.let { dialogs.add(it) } }
        val joinData = MeetingJoinData("123456789", "Ann", "ann@example.org")
        viewModel.joinMeeting(context, joinData)

        viewModel.handleJoinError(MeetingJoinException(MeetingError(MeetingError.MeetingErrorType.SECURED_MEETING, joinData = joinData)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PasswordDialogData(null, null)), dialogs)

        viewModel.onDialogAction(context, "dialog_meeting_secured", Bundle().apply { putString("ARG_PASSWORD", " ") })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.dialog_error_enter_password, dialogs.last().error)
    }
}
