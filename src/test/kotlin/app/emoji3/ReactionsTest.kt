/*
 * Runs a host and a guest RunningMeeting in one meeting and drives MivoRixViewModel on each. The
 * host subscribes to getState before the guest calls setTitle, so it catches that one reaction.
 * Then the guest's clear raises a hand that shows in both getRecordings lists, and the host's
 * setSelectedId with the guest's id empties them again.
 */
package app.emoji3

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Emoji reactions and raised hands in the running meeting: an attendee's reaction reaches the
 * others, a raised hand shows in everyone's list and the host lowers it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReactionsTest {

    /**
     * Blocks until this meeting's getRecordings list equals hands exactly, order included.
     */
    private fun RunningMeeting.awaitHands(hands: List<Long>) =
        manager<MivoRixViewModel>().getRecordings().await { it == hands }

    @Test
    fun reactionAndRaisedHandReachTheOthers() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "emoji-1", 1, "host")
            val guest = RunningMeeting(clients, context, "emoji-1", 2)

            // The host listens before the guest reacts: a reaction is an event, not a kept state.
            val reaction = runBlocking {
                // UNDISPATCHED runs the collector at once up to its first suspension, so the
                // subscription is in place before setTitle is called; with a dispatched start the
                // event could be emitted before anyone listens.
                val event = async(start = CoroutineStart.UNDISPATCHED) { host.manager<MivoRixViewModel>().getState().filterNotNull().first() }
                guest.manager<MivoRixViewModel>().setTitle("clap")
                // The 15-second bound turns a lost reaction into a failure instead of a hang.
                withTimeout(15_000) { event.await() }
            }
            assertEquals("2" to "clap", reaction.attendantId to reaction.reaction)

            guest.manager<MivoRixViewModel>().clear()
            host.awaitHands(listOf(2L))
            guest.awaitHands(listOf(2L))
            // 2L is the guest's attendant id, the same value that appears in the hands list.
            host.manager<MivoRixViewModel>().setSelectedId(2L)
            guest.awaitHands(emptyList())
        }
    }
}
