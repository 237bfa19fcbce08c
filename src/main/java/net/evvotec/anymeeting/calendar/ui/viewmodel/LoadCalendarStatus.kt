/*
 * Fetches the user's calendar status and posts it to externalSyncStatus only while the given scope
 * is still active.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private suspend fun CalendarFragmentViewModel.loadCalendarStatus(scope: CoroutineScope) {

    val calendarStatus = calendarInteractor.getUserCalendarStatus()

    if (scope.isActive) {
        externalSyncStatus.postValue(calendarStatus)
    }
}
