/*
 * Drives ScheduleNavigationViewModel directly, with the signed-in user's calendar component, to
 * check that validation stops scheduling. Each case sets a bad field and waits until the matching
 * error LiveData is set. It then calls scheduleMeeting and checks that no loading state, no exit
 * event and no event POST appeared.
 */
package app.schedule

import collab.waitOnMain
import android.app.Application
import auth.SignedInUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Schedule a meeting: a password without a letter or digit, or a too long title, is refused and nothing is sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduleMeetingChecksTest {
    @get:Rule
    val user = SignedInUser("ann@example.com", "Ann Example")

    @Test
    fun wrongPasswordOrTitleBlocksScheduling() {
        val calendar = calendarComponent(RuntimeEnvironment.getApplication(), user.graph)
        val viewModel = ScheduleNavigationViewModel(calendar.calendarRepository(), calendar.meetingUiMapper(), calendar.calendarFormatter())

        viewModel.setPassword("!!!")
        // The error state is set asynchronously, so the test waits for any value before asserting
        // that it is true.
        waitOnMain { viewModel.passwordErrorState.value != null }
        assertEquals(true, viewModel.passwordErrorState.value)
        viewModel.scheduleMeeting()
        waitOnMain { true }
        // The request never starts: no loading state and no exit event.
        assertNull(viewModel.loadingState.value)
        assertNull(viewModel.exitEvent.value)

        // Clearing the password should turn its error back to false, so the 201-character title is
        // the only reason left to refuse.
        viewModel.setPassword("")
        viewModel.setTitle("x".repeat(201))
        waitOnMain { viewModel.passwordErrorState.value == false && viewModel.titleErrorState.value != null }
        assertEquals(true, viewModel.titleErrorState.value)
        viewModel.scheduleMeeting()
        waitOnMain { true }
        assertNull(viewModel.exitEvent.value)
        // The fake server's request log shows that neither refused attempt reached the network.
        assertFalse(user.server.requests.contains("POST /api/v1/events"))
    }
}
