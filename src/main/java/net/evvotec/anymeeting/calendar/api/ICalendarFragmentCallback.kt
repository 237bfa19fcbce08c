/*
 * Lets calendar screens ask their host to navigate or handle auth errors.
 */
package net.evvotec.anymeeting.calendar.api

import android.os.Bundle

interface ICalendarFragmentCallback {

    fun onOpenScheduleFragment(bundle: Bundle? = null)

    fun onOpenJoinFragment(bundle: Bundle?)

    fun onAuthError()
}
