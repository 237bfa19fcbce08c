/*
 * Mediator LiveData that turns the latest calendar status plus an active flag into display text
 * through describeConnection. It starts from the source's current value, computes once at
 * construction, and recomputes whenever the source emits or setActive is called.
 */
package app.livedata2

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.meeting.calendar.CalendarProviderLabels
import app.text2.ResourceText2
import calendar.model.UserCalendarStatus

/**
 * Recomputes its value from the latest status of [data] and the active flag.
 */
class MergedStateLiveData(
    private val source: CalendarProviderLabels,
    data: MutableLiveData<UserCalendarStatus?>
) : MediatorLiveData<ResourceText2>() {
    private var currentValue: UserCalendarStatus? = data.value
    private var active = false

    init {
        recompute()
        // The mediator observes data only while it has active observers of its own, so
        // currentValue may lag until one subscribes.
        addSource(data) { onSourceChanged(this, it) }
    }

    fun setActive(value: Boolean) {
        active = value
        recompute()
    }

    private fun recompute() {
        // Assigning value must happen on the main thread.
        value = source.describeConnection(currentValue, active)
    }

    companion object {
        @JvmStatic
        fun onSourceChanged(liveData: MergedStateLiveData, status: UserCalendarStatus?) {
            liveData.currentValue = status
            liveData.recompute()
        }
    }
}
