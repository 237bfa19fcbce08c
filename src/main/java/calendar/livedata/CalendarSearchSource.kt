/*
 * Mirrors the active meeting code and clears it when the meeting-code input repeats it.
 */
package calendar.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * The code of the account's active meeting, as the account reports it; null while there is none.
 * A finished meeting's code (set afterwards) ends it: that meeting is no longer the active one.
 */
class CalendarSearchSource(
    activeMeetingCode: LiveData<String?>,
    meetingCodeInput: LiveData<String>
) : MediatorLiveData<String?>() {

    init {
        addSource(activeMeetingCode, Observer { onSearchTextChanged(this, it) })
        // Only an input equal to the current code clears it. Any other input leaves the value as
        // it is, and a later active code replaces it again.
        addSource(meetingCodeInput, Observer { if (it == value) value = null })
    }

    companion object {
        @JvmStatic
        fun onSearchTextChanged(source: CalendarSearchSource, code: String?) {
            source.value = code
        }
    }
}
