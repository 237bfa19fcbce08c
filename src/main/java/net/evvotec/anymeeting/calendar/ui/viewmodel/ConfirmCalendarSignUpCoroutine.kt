/*
 * Completes a calendar sign-up from a redirect URI and reports the result as a toast through the
 * shared view model. When the URI has both state and code query parameters, they become a sign-up
 * request. The user's calendar status is fetched in every case, so a missing or partial URI still
 * counts as success if an account is already linked.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.net.Uri
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.domain.model.calendar.CalendarException
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import signup.CalendarSignUpRequest

internal class ConfirmCalendarSignUpCoroutine(
    private val uri: Uri?,
    private val model: CalendarFragmentViewModel
) : SuspendCoroutine {

    override suspend fun run() {
        try {
            uri?.let {
                it.getQueryParameter("state")?.let { state ->
                    it.getQueryParameter("code")?.let {
                        CalendarSignUpRequest(state, it)
                    }
                }?.let {
                    model.calendarInteractor.signUpCalendar(it)
                }
            }
            // Success depends on a linked calendar account rather than on the sign-up call, so a
            // null status counts as failure.
            val userStatus = model.calendarInteractor.getUserCalendarStatus()
            if (userStatus?.calendarAccount == null) {
                model.toastMessage.postEvent(StringResourceWrapper(R.string.error_unknown))
            } else {
                model.reloadData()
                model.toastMessage.postEvent(StringResourceWrapper(R.string.toast_calendar_connected))
            }
        } catch (e: CalendarException) {
            model.toastMessage.postEvent(StringResourceWrapper(R.string.error_unknown))
        }
        // Reached after success or a CalendarException; any other exception skips clearing the
        // connecting flag.
        model.connectingState.postValue(false)
    }
}
