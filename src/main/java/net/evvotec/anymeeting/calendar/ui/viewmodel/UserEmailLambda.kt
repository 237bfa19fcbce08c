/*
 * Maps calendar auth info to its email, or null when the info is null.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import calendarauth.CalendarAuthInfo

internal object UserEmailLambda : (CalendarAuthInfo?) -> String? {
    override fun invoke(it: CalendarAuthInfo?): String? {
        return it?.email
    }
}
