/*
 * Runs the real app under Robolectric with a signed-in user and a fake server, and drives the
 * schedule screens by tapping views and toolbar actions. At the end it checks what the calendar
 * repository lists back. Each test first connects a calendar account, then reaches the form either
 * from home's button or from the schedule shortcut link. Fragments are looked up through
 * fragmentsOf and filtered to the one whose view exists. The pickDay helper picks a date-picker
 * cell by its UTC-midnight value, which the time-zone test depends on.
 */
package app.schedule

import collab.tap
import collab.tapItem
import collab.waitOnMain
import collab.idleMain
import collab.dropCalendarComponent
import collab.startMain
import android.app.AlertDialog
import android.graphics.Rect
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.NumberPicker
import app.meeting.ui.DurationPickerDialog
import shortcuts.ShortcutLinkProvider
import android.provider.Settings
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.core.view.allViews
import com.google.android.material.R as MaterialR
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.chip.Chip
import android.widget.CompoundButton
import android.widget.EditText
import androidx.fragment.app.Fragment
import auth.SignedInUser
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.AgendaFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.InviteAttendeesFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.ScheduleFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.ScheduleNavigationFragment
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import collab.MiddayZone
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart

/**
 * Robolectric applies shadows only to instrumented classes, so Hilt_MeetingApp is added to the
 * instrumented set next to ShadowMeetingAppStart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class ScheduleMeetingTest {
    @get:Rule
    val user = SignedInUser("ann@example.com", "Ann Example")
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * order = 1 puts MiddayZone inside SignedInUser, which keeps the default order. The user rule
     * therefore starts first and finishes last.
     */
    @get:Rule(order = 1)
    val midday = MiddayZone()

    /** Ann's calendar is connected (the account her organisation manages); home offers scheduling. */
    private fun connectedCalendar() = calendarComponent(context, user.graph).also {
        // The account is added on the fake server before the fetch, so fetchCalendarState finds it
        // connected.
        user.server.addCalendarAccount("ann@example.com", "eas")
        // runBlocking waits for the fetch, so home already holds the connected state when it is
        // launched later.
        runBlocking { it.calendarRepository().fetchCalendarState("ann@example.com") }
    }

    /**
     * From home, signed in: the schedule screens (the form, its agenda and invitees) send their
     * fields in one POST /api/v1/events (an invitee whose chip is closed again is left out), and the
     * meeting is listed back; with the password switch off, a meeting gets no password.
     */
    @Test
    fun scheduledMeetingIsKeptAndListedBack() {
        val calendar = connectedCalendar()
        val main = launchMain()
        // Only a fragment with a view is on screen. Helpers such as form() look it up again on
        // every call because navigating may replace the instance.
        fun <T : Fragment> shown(type: Class<T>) = fragmentsOf(main.supportFragmentManager).filterIsInstance(type).firstOrNull { it.view != null }
        fun form() = shown(ScheduleFragment::class.java)!!
        // The schedule button shows once home has read the connected calendar.
        waitOnMain { main.requireViewById<View>(R.id.btnScheduleMeeting).isShown }
        main.requireViewById<View>(R.id.btnScheduleMeeting).tap()
        waitOnMain { shown(ScheduleFragment::class.java) != null }
        form().requireView().requireViewById<EditText>(R.id.titleInput).setText("Planning")
        // The switch is turned on here, and the password must come back. The second half of the
        // test turns it on and off to check the opposite.
        form().requireView().requireViewById<CompoundButton>(R.id.passwordSwitch).tap()
        form().requireView().requireViewById<EditText>(R.id.passwordInput).setText("abc123")

        // The form scrolls on a small screen: the user scrolls down to the agenda and the invitees.
        form().requireView().requireViewById<View>(R.id.agendaTitle).scrolledTo().tap()
        waitOnMain { shown(AgendaFragment::class.java) != null }
        // apply returns the same AgendaFragment, so the toolbar tap goes to the screen whose
        // agenda text was just set.
        shown(AgendaFragment::class.java)!!.apply { requireView().requireViewById<EditText>(R.id.agendaInput).setText("1. Budget") }
            .tapToolbarAction(R.id.done_agenda)
        // Waits for the form to be back on screen before its fields are touched again.
        waitOnMain { shown(ScheduleFragment::class.java) != null }

        form().requireView().requireViewById<View>(R.id.attendeesClickArea).scrolledTo().tap()
        waitOnMain { shown(InviteAttendeesFragment::class.java) != null }
        val invitees = shown(InviteAttendeesFragment::class.java)!!
        // Space-separated addresses are turned into chips. Waiting for one address's chip shows
        // the text has been parsed.
        invitees.requireView().requireViewById<EditText>(R.id.emailsInput).setText("carl@example.com bob@example.com")
        fun carl() = invitees.requireView().requireViewById<ViewGroup>(R.id.chipsLayout).children
            .filterIsInstance<Chip>().firstOrNull { it.text.toString() == "carl@example.com" }
        waitOnMain { carl() != null }
        // Carl's chip is closed again: he is not invited.
        carl()!!.performCloseIconClick()
        invitees.tapToolbarAction(R.id.done_attendees)
        waitOnMain { shown(ScheduleFragment::class.java) != null }

        // Done on the form sends the meeting. The whole ScheduleNavigationFragment flow closes
        // once it is saved, so its absence marks completion.
        form().tapToolbarAction(R.id.done_schedule)
        waitOnMain { fragmentsOf(main.supportFragmentManager).none { it is ScheduleNavigationFragment } }

        // single() demands exactly one listed meeting, so a duplicate POST would fail here.
        val listed = runBlocking { calendar.calendarRepository().getCalendars() }.single()
        assertEquals("Planning", listed.meetingTitle!!.resolve(context))
        assertEquals("abc123", listed.meetingPassword)
        // The duration was never changed, so the listed value is the form's default: 30 × 60,000
        // ms = 1,800,000 ms.
        assertEquals(30 * 60_000L, listed.duration)
        assertEquals(listOf("bob@example.com"), listed.attendees!!.map { it.email })
        // The invitee's name is expected to be the part of the address before the @.
        assertEquals(listOf("bob"), listed.attendees!!.map { it.name })
        assertEquals(true, user.server.requests.contains("POST /api/v1/events"))

        // The password switch turned on and off again: the meeting is scheduled without a password.
        main.requireViewById<View>(R.id.btnScheduleMeeting).tap()
        waitOnMain { shown(ScheduleFragment::class.java) != null }
        form().requireView().requireViewById<EditText>(R.id.titleInput).setText("Open")
        // Two taps leave the switch off. The field was enabled once in between, yet no password
        // may be sent.
        form().requireView().requireViewById<CompoundButton>(R.id.passwordSwitch).apply { tap(); tap() }
        form().tapToolbarAction(R.id.done_schedule)
        waitOnMain { fragmentsOf(main.supportFragmentManager).none { it is ScheduleNavigationFragment } }
        // Two meetings are now listed, so the predicate picks the new one by its title.
        val open = runBlocking { calendar.calendarRepository().getCalendars() }.single { it.meetingTitle!!.resolve(context) == "Open" }
        // orEmpty lets either null or an empty string count as no password.
        assertEquals("", open.meetingPassword.orEmpty())
    }

    /** The duration picker, open while the screen turns (the activity is recreated), comes back and its choice is sent. */
    @Test
    fun durationPickerSurvivesTheScreenTurning() {
        val calendar = connectedCalendar()
        dropCalendarComponent()
        // The shortcut link opens the schedule form directly, without going through home's button.
        val controller = startMain(Intent(Intent.ACTION_VIEW, Uri.parse(ShortcutLinkProvider().scheduleMeeting)))
        fun all() = fragmentsOf(controller.get().supportFragmentManager)
        fun form() = all().filterIsInstance<ScheduleFragment>().first { it.view != null }
        waitOnMain { all().any { it is ScheduleFragment && it.view != null } }
        form().requireView().requireViewById<View>(R.id.durationValue).tap()
        waitOnMain { all().any { it is DurationPickerDialog } }

        // recreate destroys and rebuilds the activity. The fragment manager restores the dialog
        // fragment, so the test waits for a resumed instance in the new activity.
        controller.recreate()
        waitOnMain { all().any { it is DurationPickerDialog && it.isResumed } }
        // single() fails if more than one picker is present after the recreation.
        val picker = all().filterIsInstance<DurationPickerDialog>().single().requireDialog() as AlertDialog
        picker.requireViewById<NumberPicker>(R.id.durationPicker).value = 3 // the fourth step: 60 minutes
        picker.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        // The label changes only once the picker's result reaches the restored form, so "1 h"
        // shows the choice survived.
        waitOnMain { form().requireView().requireViewById<TextView>(R.id.durationValue).text.toString() == "1 h" }
        form().tapToolbarAction(R.id.done_schedule)
        waitOnMain { all().none { it is ScheduleNavigationFragment } }
        // 60 × 60,000 = 3,600,000 ms, the duration chosen in the picker, must be what was saved
        // and listed.
        assertEquals(60 * 60_000L, runBlocking { calendar.calendarRepository().getCalendars() }.single().duration)
    }

    /** A day picked in the date picker that was open while the screen turned (the activity is recreated) is the form's day. */
    @Test
    fun datePickerOpenWhileTheScreenTurnsSetsTheDay() {
        connectedCalendar()
        dropCalendarComponent()
        val controller = startMain(Intent(Intent.ACTION_VIEW, Uri.parse(ShortcutLinkProvider().scheduleMeeting)))
        fun form() = fragmentsOf(controller.get().supportFragmentManager).filterIsInstance<ScheduleFragment>().first { it.view != null }
        waitOnMain { fragmentsOf(controller.get().supportFragmentManager).any { it is ScheduleFragment && it.view != null } }
        // Tomorrow is today's UTC midnight plus 86,400,000 ms, the value the picker's grid holds.
        // The recreation runs while the picker is open.
        pickDay(::form, MaterialDatePicker.todayInUtcMilliseconds() + 24 * 60 * 60_000L) { controller.recreate() }
        // The label must read the tomorrow string, not a formatted date, so the day is checked
        // relative to today.
        assertEquals(context.getString(R.string.schedule_meeting_tomorrow_title), form().requireView().requireViewById<TextView>(R.id.date).text.toString())
    }

    /**
     * The form's date and time are the device's own (here UTC-5): the day picked in the date
     * picker (the picker answers in UTC) is the day shown, also at an hour that is past midnight
     * in UTC.
     */
    @Test
    fun pickedDayIsShownInTheDevicesTimeZone() {
        // TimeZone.setDefault changes the zone for the whole JVM, so the old zone is saved here
        // and restored in finally.
        val zone = TimeZone.getDefault()
        // America/Bogota is UTC-5 all year with no daylight saving, so local midnight is always
        // 05:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"))
        try {
            // Sets the system clock format to 24 hours before the form is shown, so the hour 20
            // can be typed as it is.
            Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
            connectedCalendar()
            val main = launchMain()
            waitOnMain { main.requireViewById<View>(R.id.btnScheduleMeeting).isShown }
            main.requireViewById<View>(R.id.btnScheduleMeeting).tap()
            fun form() = fragmentsOf(main.supportFragmentManager).filterIsInstance<ScheduleFragment>().firstOrNull { it.view != null }
            waitOnMain { form() != null }
            fun shownDate() = form()!!.requireView().requireViewById<TextView>(R.id.date).text.toString()
            // One day in milliseconds: 24 × 60 × 60,000 = 86,400,000.
            val day = 24 * 60 * 60_000L

            // A UTC-midnight pick must show as the same calendar day locally, even though UTC
            // midnight is 19:00 of the previous day in UTC-5.
            pickDay({ form()!! }, MaterialDatePicker.todayInUtcMilliseconds() + day)
            waitOnMain { true }
            assertEquals(context.getString(R.string.schedule_meeting_tomorrow_title), shownDate())

            // Three days out, and the time is then set to 20:00 local, which is 01:00 UTC on the
            // next day. A form that showed the UTC day of the meeting's instant would be one day
            // ahead.
            val picked = MaterialDatePicker.todayInUtcMilliseconds() + 3 * day
            pickDay({ form()!! }, picked)
            form()!!.requireView().requireViewById<View>(R.id.time).tap()
            waitOnMain { form()!!.childFragmentManager.findFragmentByTag("TimePicker")?.isResumed == true }
            (form()!!.childFragmentManager.findFragmentByTag("TimePicker") as MaterialTimePicker).requireDialog().apply {
                // The mode button switches the time picker from the clock face to keyboard input,
                // which shows the hour and minute text fields.
                requireViewById<View>(MaterialR.id.material_timepicker_mode_button).tap()
                // The hour and minute inputs are layouts that wrap an EditText, so allViews finds
                // the first editable child.
                requireViewById<ViewGroup>(MaterialR.id.material_hour_text_input).allViews.filterIsInstance<EditText>().first().setText("20")
                requireViewById<ViewGroup>(MaterialR.id.material_minute_text_input).allViews.filterIsInstance<EditText>().first().setText("00")
                requireViewById<View>(MaterialR.id.material_timepicker_ok_button).tap()
            }
            waitOnMain { true }
            // Builds 20:00 today in the default zone. It is formatted with the SHORT time style to
            // match the label.
            val eight = java.util.Calendar.getInstance().apply { set(java.util.Calendar.HOUR_OF_DAY, 20); set(java.util.Calendar.MINUTE, 0) }
            assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(eight.time), form()!!.requireView().requireViewById<TextView>(R.id.time).text.toString())
            // picked is a UTC midnight, so formatting it in UTC gives the intended day. The shown
            // day must match it even though 20:00 local is already the next day in UTC.
            val expected = SimpleDateFormat("EEE',' MMM d", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(picked))
            assertEquals(expected, shownDate())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** Taps the action [id] shown on this screen's toolbar (its menu is inflated there once the screen is up). */
    private fun Fragment.tapToolbarAction(id: Int) {
        // Retries with findViewById until the item exists, because requireViewById would throw on
        // the first miss.
        waitOnMain { requireView().requireViewById<View>(R.id.toolbar).findViewById<View>(id) != null }
        requireView().requireViewById<View>(R.id.toolbar).requireViewById<View>(id).tap()
    }

    /** This view scrolled into its screen, as a user scrolls to it. */
    private fun View.scrolledTo() = apply { idleMain(); requestRectangleOnScreen(Rect(0, 0, width, height), true) }

    /** Picks [utcDay] (UTC midnight, as the picker keeps days) in the form's date picker and confirms it; [whileOpen] runs once it shows. */
    private fun pickDay(form: () -> ScheduleFragment, utcDay: Long, whileOpen: () -> Unit = {}) {
        // The form keeps its pickers in its child fragment manager under the tags DatePicker and
        // TimePicker.
        form().requireView().requireViewById<View>(R.id.date).tap()
        waitOnMain { form().childFragmentManager.findFragmentByTag("DatePicker")?.isResumed == true }
        whileOpen()
        // After whileOpen (for example a recreate) the picker is waited for and looked up again,
        // because the form and dialog may be new instances.
        waitOnMain { form().childFragmentManager.findFragmentByTag("DatePicker")?.isResumed == true }
        val dialog = (form().childFragmentManager.findFragmentByTag("DatePicker") as MaterialDatePicker<*>).requireDialog()
        // Each month grid's adapter items are UTC-midnight values, so the grid holding utcDay is
        // found by value, not by position.
        fun grid() = dialog.window!!.decorView.allViews.filterIsInstance<GridView>().firstOrNull { g -> (0 until g.count).any { g.adapter.getItem(it) == utcDay } }
        // If no grid shown yet holds the day, one tap on next month brings the following month in.
        if (grid() == null) dialog.requireViewById<View>(MaterialR.id.month_navigation_next).tap()
        waitOnMain { grid() != null }
        val grid = grid()!!
        grid.tapItem((0 until grid.count).first { grid.adapter.getItem(it) == utcDay })
        dialog.requireViewById<View>(MaterialR.id.confirm_button).tap()
        // Waits for the picker to be removed, so the form has the chosen day before the caller
        // checks it.
        waitOnMain { form().childFragmentManager.findFragmentByTag("DatePicker") == null }
    }
}
