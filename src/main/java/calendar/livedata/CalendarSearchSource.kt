package calendar.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * The meeting code the calendar works with: the active meeting the account reports, or the code
 * set afterwards (a finished meeting's). Null while there is none; the newest value of either
 * source wins.
 */
class CalendarSearchSource(
    activeMeetingCode: LiveData<String?>,
    meetingCodeInput: LiveData<String>
) : MediatorLiveData<String?>() {

    init {
        addSource(activeMeetingCode, Observer { onSearchTextChanged(this, it) })
        addSource(meetingCodeInput, Observer { onSearchTextChanged(this, it) })
    }

    companion object {
        @JvmStatic
        fun onSearchTextChanged(source: CalendarSearchSource, code: String?) {
            source.value = code
        }
    }
}
