package calendar.dependencies

import app.audio.JoinErrorMapper
import app.meeting.calendar.CalendarFormatter
import app.meeting.calendar.CalendarProviderLabels
import app.meeting.calendar.MeetingUiMapper
import calendar.interactors.CalendarRepository

/**
 * The calendar screens' dependencies, built by [DaggerCalendarComponent] and kept by
 * [CalendarComponentHolder]; the view models get them through ScheduleViewModelFactory.
 */
interface CalendarComponent {
    fun calendarRepository(): CalendarRepository
    fun meetingUiMapper(): MeetingUiMapper
    fun joinErrorMapper(): JoinErrorMapper
    fun calendarFormatter(): CalendarFormatter
    fun calendarProviderLabels(): CalendarProviderLabels
}
