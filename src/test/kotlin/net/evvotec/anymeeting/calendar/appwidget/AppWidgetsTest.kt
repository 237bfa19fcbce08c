/*
 * Exercises the app's home-screen widget providers inside the running MeetingApp, with the
 * signed-in user and MiddayZone rules in place. Widgets are placed with
 * ShadowAppWidgetManager.createWidget. A rebuild is detected by the placed view object changing
 * identity, which works only with setAlwaysRecreateViewsDuringUpdate on. The list test also builds
 * CalendarWidgetService itself and drives its RemoteViewsFactory in the order a launcher would:
 * onCreate, onDataSetChanged, reads, then onDestroy.
 */
package net.evvotec.anymeeting.calendar.appwidget

import collab.waitOnMain
import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import app.meeting.calendar.CalendarFormatter
import app.schedule.calendarComponent
import auth.SignedInUser
import calendar.model.ScheduleMeetingRequest
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.calendar.appwidget.provider.ButtonsAppWidget
import net.evvotec.anymeeting.calendar.appwidget.provider.CalendarAppWidget
import net.evvotec.anymeeting.calendar.appwidget.provider.FullCalendarAppWidget
import net.evvotec.anymeeting.calendar.appwidget.service.CalendarWidgetService
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import collab.MiddayZone
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shortcuts.ShortcutLinkProvider
import start.ShadowMeetingAppStart
import java.util.Calendar

/**
 * The home-screen widgets, placed through Robolectric's AppWidgetManager in the running app: the
 * meeting list (CalendarAppWidget, its CalendarWidgetService over the Room cache), the buttons and
 * the combined one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class AppWidgetsTest {
    /**
     * The rule's graph and server are used by the list test, for the calendar repository and for
     * the recorded REST requests.
     */
    @get:Rule
    val user = SignedInUser("ann@example.com", "Ann Example")

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter, so it always wraps the AppWidgetManager of the current application.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * order 1 makes this rule the inner one: the signed-in user rule, at the default order, is set
     * up before it and torn down after it.
     */
    @get:Rule(order = 1)
    val midday = MiddayZone()

    /**
     * The list reads the cache (empty at first) and reloads it from the REST API; the reload ends in
     * REFRESH_ACTION, which rebuilds the placed widget, and the list then shows the user's meeting.
     * The next refresh is set for the meeting's end at the latest.
     */
    @Test
    fun meetingListShowsTheSignedInUsersMeetingsThroughTheCache() {
        val calendar = calendarComponent(context, user.graph)
        // The meeting starts five minutes from now and lasts thirty. For example, at 12:00 it runs
        // 12:05 to 12:35, so it is upcoming when the list loads, and its end bounds the alarm
        // checked below.
        val start = Calendar.getInstance().apply { add(Calendar.MINUTE, 5) }
        val end = (start.clone() as Calendar).apply { add(Calendar.MINUTE, 30) }
        runBlocking {
            calendar.calendarRepository().scheduleMeeting(ScheduleMeetingRequest(
                "Weekly", CalendarFormatter().formatCalendarDate(start), CalendarFormatter().formatCalendarDate(end), emptyList(), "", "pw1"))
            // The app's profile refresh (ProfileInteractor.refreshInfo, run by home and settings)
            // caches the user in the app's user store, which the widgets read.
            user.graph.authService.getUserInfo(null)
        }
        // Without this the shadow keeps the placed view on update, and the identity check below
        // could never see a rebuild.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val widgetId = widgets.createWidget(CalendarAppWidget::class.java, R.layout.widget_calendar_app)
        val placed = widgets.getViewFor(widgetId)

        // The launcher binds the list's service.
        val factory = Robolectric.buildService(CalendarWidgetService::class.java).create().get()
            .onGetViewFactory(Intent(context, CalendarWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        factory.onCreate()
        factory.onDataSetChanged()
        // The cache is still empty on this first read, so there are no rows yet. The reload it
        // leads to is what produces the rebuild awaited next.
        assertEquals(0, factory.count)
        // !== compares identity: a new view object means the widget was rebuilt after the reload.
        waitOnMain { widgets.getViewFor(widgetId) !== placed }
        assertTrue(user.server.requests.contains("GET /api/host/meetings/scheduled"))

        factory.onDataSetChanged()
        // After the reload there are two rows, and the meeting's row sits at index 1.
        assertEquals(2, factory.count)
        // apply inflates the RemoteViews into a real view, so its text can be read.
        val row = factory.getViewAt(1)!!.apply(context, null)
        assertEquals("Weekly", row.requireViewById<TextView>(R.id.title).text.toString())
        assertEquals(context.getString(R.string.shortcut_start_label), row.requireViewById<Button>(R.id.startButton).text.toString())
        // peekNextScheduledAlarm returns the earliest pending alarm without removing it. The !!
        // fails the test if the reload set none.
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // By the meeting's end at the latest (the next full hour if that comes first).
        assertTrue(alarm.triggerAtTime in System.currentTimeMillis()..end.timeInMillis)
        // The alarm's PendingIntent carries the same refresh action that rebuilds the widget.
        assertEquals("REFRESH_ACTION", shadowOf(alarm.operation).savedIntent.action)
        factory.onDestroy()
    }

    /** The buttons widget opens MainActivity on the start and join links the app routes. */
    @Test
    fun buttonsWidgetStartsAndJoinsMeetings() {
        val widgetId = widgets.createWidget(ButtonsAppWidget::class.java, R.layout.widget_meeting_app)
        val view = widgets.getViewFor(widgetId)
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // performClick fires the button's PendingIntent, and Robolectric records the activity it
        // starts.
        view.requireViewById<Button>(R.id.startMeeting).performClick()
        val start = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, start.component?.className)
        assertEquals(ShortcutLinkProvider().startNewMeeting, start.dataString)
        assertEquals(NavigationTarget.HOME, ShortcutLinkProvider().parse(start)?.target)

        view.requireViewById<Button>(R.id.joinMeeting).performClick()
        val join = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, join.action)
        assertEquals(NavigationTarget.JOIN, ShortcutLinkProvider().parse(join)?.target)
    }

    /** The combined widget's refresh button sends it REFRESH_ACTION, which rebuilds it. */
    @Test
    fun combinedWidgetRefreshesOnItsRefreshButton() {
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val widgetId = widgets.createWidget(FullCalendarAppWidget::class.java, R.layout.widget_calendar_app_full)
        val placed = widgets.getViewFor(widgetId)
        placed.requireViewById<Button>(R.id.refreshButton).performClick()
        // Idling the main looper delivers the refresh broadcast, so the provider's rebuild runs
        // before the identity check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(placed, widgets.getViewFor(widgetId))
    }
}
