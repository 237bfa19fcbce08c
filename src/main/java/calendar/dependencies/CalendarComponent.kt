/*
 * Accessors for the calendar feature's shared objects. DaggerCalendarComponent implements each one
 * by returning a lazily built field, so repeated calls on one component return the same instance.
 */
package calendar.dependencies

import app.audio.JoinErrorMapper
import app.meeting.calendar.CalendarFormatter
import app.meeting.calendar.CalendarProviderLabels
import app.meeting.calendar.MeetingUiMapper
import app.calendar2.AuthRepository
import app.calendar2.CalendarApiRepository
import calendar.interactors.CalendarRepository
import net.evvotec.anymeeting.common.data.cache.PrefsStorage

/**
 * The calendar screens' dependencies, built by [DaggerCalendarComponent] and kept by
 * [CalendarComponentHolder]; the view models get them through ScheduleViewModelFactory, the
 * home-screen widgets (di.Injector) the repositories and the calendar's preferences.
 */
interface CalendarComponent {
    /**
     * Assembled from the auth and calendar API repositories and the preference store, which the
     * accessors below also return.
     */
    fun calendarRepository(): CalendarRepository
    fun authRepository(): AuthRepository
    fun calendarApiRepository(): CalendarApiRepository
    fun prefsStorage(): PrefsStorage
    fun meetingUiMapper(): MeetingUiMapper
    fun joinErrorMapper(): JoinErrorMapper
    fun calendarFormatter(): CalendarFormatter
    fun calendarProviderLabels(): CalendarProviderLabels
}
