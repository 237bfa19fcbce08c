/*
 * Turns raised-hand id lists into one Event per newly raised hand, using the attendee list for
 * names and leaving out the host's own id. The host and attendee sources only update cached state;
 * only the raised-hands source emits. It stays silent in driving mode and on the first counted
 * update. updateInitialPosition emits a single item for the host's name with a rectangle.
 */
package app.meeting.effects

import android.graphics.RectF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.attendee.list.AttendeeItem
import app.livedata3.Event
import app.livedata3.isTrue
import app.livedata3.setEvent
import app.model.attendee.Attendee

class RaisedHandsLiveData(
    raisedHandsData: LiveData<List<Long>>,
    attendeesData: LiveData<Collection<Attendee>>,
    hostData: LiveData<AttendeeItem>,
    drivingMode: LiveData<Boolean>
) : MediatorLiveData<Event<RaisedHandItem>>() {
    /**
     * Stored even in driving mode, so ownHandRaised stays current.
     */
    private var raisedHandIds: List<Long> = emptyList()
    private var hostName: String? = null
    private var hostId: Long? = null
    private var raisedHandItems: List<RaisedHandItem> = emptyList()
    private var displayedItems: List<RaisedHandItem> = emptyList()
    /**
     * Counts only updates outside driving mode; the first one is taken as the starting list and
     * not shown.
     */
    private var updateCount = 0

    init {
        addSource(hostData, ::onHostChanged)
        addSource(attendeesData, ::onAttendeesChanged)
        addSource(raisedHandsData) { raisedHands ->
            onRaisedHandsChanged(drivingMode, attendeesData, raisedHands)
        }
    }

    /** Whether the own hand is among the meeting's raised hands. */
    val ownHandRaised: Boolean get() = hostId in raisedHandIds

    fun onAttendeesChanged(attendees: Collection<Attendee>?) {
        // Rebuilds without emitting, so the next raised-hands update is compared against these
        // names.
        raisedHandItems = buildRaisedHandItems(attendees, raisedHandIds)
    }

    fun onHostChanged(host: AttendeeItem?) {
        hostId = host?.id?.toLong()
        // A blank name becomes null.
        hostName = host?.name?.ifBlank { null }
    }

    private fun onRaisedHandsChanged(
        drivingMode: LiveData<Boolean>,
        attendeesData: LiveData<Collection<Attendee>>,
        newRaisedHands: List<Long>,
    ) {
        raisedHandIds = newRaisedHands
        // The cached items are left as they were, so hands raised now are compared against older
        // items later.
        if (drivingMode.isTrue()) return
        val updatedItems = buildRaisedHandItems(attendeesData.value, newRaisedHands)
        // Only items that were not shown before get displayed
        val previousItems = raisedHandItems.toSet()
        // Data class equality compares name and position, so previous {Ann} and new [Ann, Bob]
        // display only Bob. A second attendee with an already shown name is also skipped.
        displayedItems = if (previousItems.isEmpty()) updatedItems.toList() else updatedItems.filter { it !in previousItems }
        raisedHandItems = updatedItems
        // The first counted call raises updateCount to 1 and returns; later calls emit.
        if (updateCount++ < 1) return
        notifyDisplayedItems()
    }

    private fun buildRaisedHandItems(
        attendees: Collection<Attendee>?,
        raisedHandIds: List<Long>,
    ): List<RaisedHandItem> =
        raisedHandIds
            .minus(hostId)
            .mapNotNull { raisedHandId ->
                attendees
                    ?.find { it.attendantId == raisedHandId.toString() }
                    ?.displayName
                    ?.ifBlank { null }
                    ?.let { RaisedHandItem(it) }
            }

    private fun notifyDisplayedItems() {
        // Calls setEvent once per item, in list order.
        displayedItems.forEach { setEvent(it) }
    }

    fun updateInitialPosition(initialPosition: RectF?) {
        // Replaces the pending items with a single host item; the name is null when the host name
        // is blank or unset.
        displayedItems = listOf(RaisedHandItem(hostName, initialPosition))
        notifyDisplayedItems()
    }
}
