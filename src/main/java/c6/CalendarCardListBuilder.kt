/*
 * Turns scheduled meetings into the widget list's rows in two calls. buildList sorts the meetings
 * and splits them into groups, one per day. wrapCards expands each group into a date header
 * followed by one row per meeting. Day boundaries and the formatted dates and times follow the
 * device's default time zone and locale, and one link provider serves every row.
 */
package c6

import android.net.Uri
import app.text2.PlainText
import app.text2.ResourceText
import config.server.MeetingTypes
import config.server.ServerConfig
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import meetingdata.ScheduledMeetingData as ScheduledMeeting
import model.DateItem
import model.MeetingItem
import net.serverdata.newmeeting.R
import shortcuts.ShortcutLinkProvider

/**
 * The calendar widgets' list: [buildList] puts the meetings in order of their start and groups them
 * by day (one card a day); [wrapCards] turns the cards into the list's rows, a day's header and its
 * meetings. A meeting's button starts the host's own meeting (or returns to it once started) and
 * joins anyone else's, as the home list's buttons do; the row opens the app on its home screen.
 */
object CalendarCardListBuilder {

    private val linkProvider = ShortcutLinkProvider()

    /**
     * groupBy keeps its keys in first-seen order, and the list is sorted first, so days come out
     * earliest first and each day's meetings in order of start. Meetings at 23:30 and at 00:15 the
     * next night land on two cards.
     */
    fun buildList(meetings: List<ScheduledMeeting>): List<List<ScheduledMeeting>> =
        meetings.sortedBy { it.startTime }
            .groupBy { dayOf(it.startTime) }
            .values
            .toList()

    fun wrapCards(cards: List<List<ScheduledMeeting>>): List<Any> {
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        // day.first() supplies the header date; buildList never makes an empty group, and an empty
        // card list gives no rows.
        return cards.flatMap { day ->
            listOf(DateItem(PlainText(dateFormat.format(Date(day.first().startTime))))) + day.map { meeting ->
                val isOwn = meeting.isOrganizer && meeting.externalMeetingType == MeetingTypes.defaultType()
                MeetingItem(
                    title = meeting.meetingTitle,
                    time = PlainText(timeFormat.format(Date(meeting.startTime)) + " - " +
                        timeFormat.format(Date(meeting.startTime + meeting.duration))),
                    buttonLabel = ResourceText(
                        when {
                            isOwn && meeting.isStarted -> R.string.profile_enter_active
                            isOwn -> R.string.shortcut_start_label
                            else -> R.string.shortcut_join_label
                        }
                    ),
                    isButtonEnabled = meeting.canBeStarted,
                    joinUri = Uri.parse(
                        when {
                            isOwn -> "${linkProvider.startNewMeeting}?meeting_code=${meeting.meetingCode}"
                            meeting.meetingCode != null -> linkProvider.joinMeeting(meeting.meetingCode)
                            else -> meeting.meetingUrl.orEmpty()
                        }
                    ),
                    detailsUri = Uri.parse(ServerConfig.baseUrl)
                )
            }
        }
    }

    private fun dayOf(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
