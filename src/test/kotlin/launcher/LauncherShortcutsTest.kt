/*
 * Builds ShortcutsLiveData from the signed-in state and from the last shortcut and the calendar
 * flag held by SettingsRepository, then records each list it publishes. A join remembered through
 * UserInfoProvider writes to the same PrefsStorage instances that SettingsRepository observes,
 * which is how the new shortcut appears without touching ShortcutsLiveData directly. The main
 * looper is idled after each change so the pending publish has run before published is read.
 */
package launcher

import android.app.Application
import android.os.Looper
import auth.SignInGraph
import com.google.gson.Gson
import domain.interactors.AuthInteractor
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.data.repository.storage.SettingsRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.UserInfoProvider
import shortcut.ShortcutData
import shortcuts.ShortcutLinkProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LauncherShortcutsTest {

    @Test
    fun shortcutsFollowTheSignInStateAndTheLastJoinedCode() {
        val context = RuntimeEnvironment.getApplication()
        val graph = SignInGraph(context)
        val gson = Gson()
        // userPrefs and appPrefs are shared with the UserInfoProvider below, so what it remembers
        // is what the settings observe.
        val userPrefs = PrefsStorage(context, gson, "PREF_USER")
        val appPrefs = PrefsStorage(context, gson, "PREF_APP")
        val settings = SettingsRepository(userPrefs, appPrefs, PrefsStorage(context, gson, "PREF_DEBUG"))
        val links = ShortcutLinkProvider()
        val shortcuts = ShortcutsLiveData(
            AuthInteractor(graph.accountProvider, graph.authService).observeLoggedIn(),
            settings.observeLastShortcut(),
            settings.observeHasCalendar(),
            links
        )
        var published: List<ShortcutData> = emptyList()
        shortcuts.observeForever { published = it }
        shadowOf(Looper.getMainLooper()).idle()

        // Signed out: only joining is offered.
        assertEquals(listOf("join"), published.filter { it.enabled }.map { it.shortcutId })

        // A meeting joined from the join screen becomes the first shortcut.
        UserInfoProvider(profileOf(graph), userPrefs, appPrefs)
            .rememberUserInput("123-456-789", "Ann", "ann@example.org")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("join_123-456-789", published.first().shortcutId)
        assertEquals(links.joinMeeting("123-456-789"), published.first().shortcutUri)
        // Only enabled shortcuts are compared: the join-by-code shortcut, with the joined code in
        // its id and its URI from the same ShortcutLinkProvider, comes before the plain join
        // shortcut.
        assertEquals(listOf("join_123-456-789", "join"), published.filter { it.enabled }.map { it.shortcutId })
    }

    /**
     * Builds the ProfileInteractor that UserInfoProvider takes, from the graph's auth service,
     * account provider and calendar API, with an empty MeetingApiRepository and null as the last
     * argument.
     */
    private fun profileOf(graph: SignInGraph) = app.meeting.info.ProfileInteractor(
        graph.authService, graph.accountProvider, object : domain.MeetingApiRepository {},
        app.data.repository.CalendarRepositoryImpl(graph.calendarApi, modules.CalendarMapper()), null
    )
}
