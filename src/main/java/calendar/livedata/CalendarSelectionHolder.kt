/*
 * Recomputes one flag from the user info and calendar status whenever either changes.
 */
package calendar.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import calendar.model.UserCalendarStatus
import user.info.UserInfo

/**
 * True while connecting a calendar is offered: the account has calendar integration and no
 * calendar provider is connected yet.
 */
class CalendarSelectionHolder(
    private val userInfo: LiveData<UserInfo>,
    private val calendarStatus: LiveData<UserCalendarStatus>
) : MediatorLiveData<Boolean>() {

    init {
        // A user change reads the status's current value, so both sources feed one rule. With no
        // user info the flag is false; with no status yet it is true for an account with calendar
        // integration.
        addSource(userInfo, Observer { onCalendarStatusChanged(this, calendarStatus.value) })
        addSource(calendarStatus, Observer { onCalendarStatusChanged(this, it) })
    }

    companion object {
        @JvmStatic
        fun onCalendarStatusChanged(holder: CalendarSelectionHolder, status: UserCalendarStatus?) {
            holder.value = holder.userInfo.value?.hasCalendarIntegration == true &&
                status?.calendarProvider == null
        }
    }
}
