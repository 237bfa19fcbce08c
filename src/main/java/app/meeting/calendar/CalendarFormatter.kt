/*
 * Formats a Calendar as an ISO 8601 GMT timestamp and a minute count as a short duration text
 * chosen among three string resources.
 */
package app.meeting.calendar

import app.text2.ResourceText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import net.serverdata.newmeeting.R

class CalendarFormatter {
    fun formatCalendarDate(
        calendar: Calendar
    ): String {
        // With the zone set to GMT, the XXX pattern prints Z rather than +00:00.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }.format(calendar.time)
    }

    fun formatDuration(duration: Int): ResourceText {
        val hours = duration / 60
        val minutes = duration % 60
        // For 135 minutes this gives 2 and 15, so the hour-and-minute text; 120 gives hour-only;
        // 45, and also 0, fall to minute-only.
        return when {
            hours > 0 && minutes > 0 -> ResourceText(
                R.string.home_calendar_duration_short_hour_min,
                arrayOf(hours, minutes)
            )

            hours > 0 -> ResourceText(R.string.home_calendar_duration_short_hour, arrayOf(hours))
            else -> ResourceText(R.string.home_calendar_duration_short_min, arrayOf(minutes))
        }
    }
}
