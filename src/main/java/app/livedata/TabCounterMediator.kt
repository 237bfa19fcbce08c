/*
 * Builds the attendee tab state, with a counter and counter colour taken from attendee,
 * raised-hand and join-request counts plus the selected tab. Source callbacks cache sizes and call
 * updateValue, which rebuilds the whole state. refresh recomputes from the cached counts without a
 * new emission.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.isTrue
import app.model.attendee.Attendee
import app.model.attendee.AttendeeJoinRequest
import app.text2.ColorResource as CounterColor
import app.ui.model.MeetingTab
import app.ui.model.MeetingTabState
import net.serverdata.newmeeting.R

class TabCounterMediator(
    data: MutableLiveData<MeetingTab>,
    attendeeJoinRequests: LiveData<Collection<AttendeeJoinRequest>>,
    attendeeList: LiveData<Collection<Attendee>>,
    raisedHands: LiveData<List<Long>>,
    backdropContentVisible: LiveData<Boolean>,
) : MediatorLiveData<MeetingTabState>() {
    private var isAttendeeRole = false
    private var attendeeCount: Int = 0
    private var joinRequestCount: Int = 0
    private var raisedHandCount: Int = 0

    init {
        addSource(data) { onRoleChanged(it) }
        addSource(attendeeJoinRequests) { onJoinRequestsChanged(it) }
        addSource(attendeeList) { onAttendeesChanged(it) }
        addSource(raisedHands) { onRaisedHandsChanged(backdropContentVisible, it) }
    }

    fun onRoleChanged(role: MeetingTab?) {
        isAttendeeRole = role == MeetingTab.ATTENDEE
        updateValue()
    }

    fun onAttendeesChanged(attendees: Collection<Attendee>) {
        attendeeCount = attendees.size
        updateValue()
    }

    fun onJoinRequestsChanged(joinRequests: Collection<AttendeeJoinRequest>) {
        joinRequestCount = joinRequests.size
        updateValue()
    }

    fun onRaisedHandsChanged(backdropContentVisible: LiveData<Boolean>, raisedHands: List<Long>) {
        // The first raised hand only refreshes the tab while the backdrop content is visible
        val shouldUpdate = attendeeCount > 0 || raisedHandCount > 0 || raisedHands.isEmpty()
        raisedHandCount = raisedHands.size
        if (shouldUpdate || backdropContentVisible.isTrue()) updateValue()
    }

    fun refresh() {
        updateValue()
    }

    private fun updateValue() {
        val isAttendeesEnabled = attendeeCount > 0 || raisedHandCount > 0
        // Priority is attendees, then raised hands, then join requests. With 0 attendees, 2 hands
        // and 5 requests, the counter is 2 in the raise-hand colour. With 0, 0 and 3, it is 3 on a
        // transparent colour and attendees stay disabled.
        val counter = when {
            attendeeCount > 0 -> attendeeCount
            raisedHandCount > 0 -> raisedHandCount
            else -> joinRequestCount
        }
        val counterColor = when {
            attendeeCount > 0 -> CounterColor(R.color.default_meeting_tab_counter_background)
            raisedHandCount > 0 -> CounterColor(R.color.raise_hand_counter_color)
            else -> CounterColor(android.R.color.transparent)
        }
        value = MeetingTabState(isAttendeeRole, true, isAttendeesEnabled, counter, counterColor = counterColor)
    }
}
