/*
 * Supplies the meeting cards for a calendar widget and keeps its local meeting cache fresh.
 * getMeetingsData reads cached meetings for the range from buildDateRange, schedules the next
 * widget alarm from their times, and builds wrapped card lists from them. updateData refetches
 * meetings from the API into the database at most once per 15-second interval and then enqueues a
 * worker. Both share the database contents and the stored LAST_RELOAD_TIME, and both do nothing
 * useful unless the cached user has calendar integration.
 */
package net.evvotec.anymeeting.calendar.domain.interactors

import c6.CalendarCardListBuilder
import d5.getDateStart
import java.util.Calendar
import java.util.Date
import kotlin.math.min
import domain.WidgetInteractor
import meetingdata.ScheduledMeetingData as ScheduledMeeting
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import p6.MeetingTimeRange
import app.calendar2.AuthRepository
import app.calendar2.CalendarApiRepository
import q6.WidgetRepository
import repositories.CalendarDbRepository

class CalendarWidgetInteractor(
    private val authRepository: AuthRepository,
    private val calendarApiRepository: CalendarApiRepository,
    private val dbRepository: CalendarDbRepository,
    private val widgetRepository: WidgetRepository,
    private val prefsStorage: PrefsStorage
) : WidgetInteractor {

    private val logger: AppLogger = LoggerFactory.createLogger("CalendarWidgetInteractor", category = "WidgetImpl")

    companion object {
        private const val LAST_RELOAD_TIME = "LAST_WIDGET_UPDATE"
        private const val MIN_TIME_TO_RELOAD = 15 * 1000L // 15 sec.
        private const val NOTIFICATION_PERIOD = 15 * 60 * 1000L // 15 min.
    }

    /**
     * The range starts at the time the calendar holds after getDateStart and ends two calendar
     * days later; each calendar.time read returns a separate Date.
     */
    private fun buildDateRange(): MeetingTimeRange {
        val calendar: Calendar = Calendar.getInstance()
        calendar.getDateStart()
        val startDate: Date = calendar.time
        calendar.add(Calendar.DAY_OF_MONTH, 2)
        val endDate: Date = calendar.time
        return MeetingTimeRange(startDate, endDate)
    }

    private suspend fun getCachedMeetings(range: MeetingTimeRange): List<ScheduledMeeting> {
        val result = dbRepository.query(range.start.time, range.end.time)
        logger.d("DB: for range:$range loaded ${result.size}")
        return result
    }

    private suspend fun loadMeetings(range: MeetingTimeRange) {
        try {
            // The calendar REST API lists today's meetings (MeetingMapper keeps those only).
            val result = calendarApiRepository.listCalendarMeetings()
            // The cache and LAST_RELOAD_TIME change only after the API call succeeds, so a failed
            // fetch keeps the old cache and is only logged.
            dbRepository.replaceAll(result)
            prefsStorage.storeLong(LAST_RELOAD_TIME, System.currentTimeMillis())
            logger.d("API: for range:$range loaded ${result.size}")
        } catch (e: Exception) {
            logger.w("reload widget meetings failed", e)
        }
    }

    override suspend fun getMeetingsData(): List<Any> {
        if (!canAccessCalendar()) {
            logger.w("no calendar access")
            return emptyList()
        }

        val range = buildDateRange()
        logger.d("start getting data from db [range:$range]")

        val meetings = getCachedMeetings(range)

        // refresh at the next full hour at the latest
        val calendar = Calendar.getInstance()
        val val24 = calendar.get(Calendar.MINUTE)
        // MINUTE is 0..59, so this always sets 60, and the lenient Calendar rolls it into minute 0
        // of the next hour: 10:37:12 becomes 11:00:00.000.
        calendar.set(Calendar.MINUTE, 60 - val24 % 60 + val24)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val nextRound = calendar.time.time
        // Null only when no cached meeting is upcoming or ongoing; the fallback then refreshes on
        // the next full hour.
        var scheduleRefreshTime = meetings.filter {
            it.startTime + it.duration > System.currentTimeMillis()
        }.minOfOrNull {
            // next notification time
            var nextNotification = it.startTime - NOTIFICATION_PERIOD
            if (nextNotification <= System.currentTimeMillis()) {
                // meeting is started/ongoing
                nextNotification = it.startTime + it.duration
            }
            nextNotification
        }

        if (scheduleRefreshTime != null) {
            // The alarm never fires later than the next full hour.
            scheduleRefreshTime = min(nextRound, scheduleRefreshTime)
        } else {
            scheduleRefreshTime = nextRound
        }

        logger.d("schedule refresh on $scheduleRefreshTime")

        widgetRepository.scheduleWidgetAlarm(scheduleRefreshTime)

        val wrappedCards = CalendarCardListBuilder.wrapCards(CalendarCardListBuilder.buildList(meetings))

        return wrappedCards
    }

    override suspend fun updateData() {
        if (!canAccessCalendar()) {
            return
        }
        val range = buildDateRange()
        // True when more than 15 seconds have passed since the stored reload time, which is when a
        // reload is allowed.
        val wasRecentlyReloaded = System.currentTimeMillis() - prefsStorage.getLong(LAST_RELOAD_TIME) > MIN_TIME_TO_RELOAD
        logger.d("start loading data [canReload:$wasRecentlyReloaded range:$range]")
        if (wasRecentlyReloaded) {
            loadMeetings(range)
            // The worker is enqueued even when loadMeetings failed, because loadMeetings catches
            // its own errors.
            widgetRepository.enqueueWorker(withNotification = false)
        }
    }

    /**
     * A missing cached user counts as no calendar access.
     */
    fun canAccessCalendar() = authRepository.cachedUserInfo?.hasCalendarIntegration ?: false

    fun hasAuthSession(): Boolean = authRepository.cachedUserInfo != null

    fun isCalendarAuthorized(): Boolean = canAccessCalendar()
}
