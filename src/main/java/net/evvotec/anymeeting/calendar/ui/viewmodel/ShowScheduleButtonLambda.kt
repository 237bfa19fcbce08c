/*
 * Shows the schedule button only when a calendar account exists and remote config enables
 * isScheduleMeetingEnabled.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import calendarstatus.UserCalendarStatus
import net.evvotec.anymeeting.meeting.data.model.RemoteConfig

internal object ShowScheduleButtonLambda : (UserCalendarStatus?) -> Boolean {
    override fun invoke(it: UserCalendarStatus?): Boolean {
        return it?.calendarAccount != null && RemoteConfig.getBoolean("isScheduleMeetingEnabled")
    }
}
