/*
 * Refreshes userInfo from the calendar auth info, printing and swallowing any exception without
 * posting.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

private suspend fun CalendarFragmentViewModel.reloadUserInfo() {
    try {
        userInfo.postValue(calendarInteractor.getCalendarAuthInfo())
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
