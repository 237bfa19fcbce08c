/*
 * Merges the attendee collection and the raised-hand id list into one ordered list of
 * AttendeeItems. Each source update stores its latest value and then rebuilds the whole list from
 * both stored values.
 */
package app.attendee.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.audio.AudioSettingsFormatter
import app.audio.TaskOrderComparator
import app.model.attendee.Attendee
import livedata.DispatchingObserver
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.DelegatingObserver
import java.util.HashMap

/**
 * Converts the incoming attendees into [AttendeeItem]s. Attendees with raised hands come
 * first, in the order of the raised hands; the rest follow, sorted.
 */
class AttendeeListLiveData(
    private val repository: AudioSettingsFormatter,
    attendeeList: LiveData<Collection<Attendee>>,
    raisedHands: LiveData<List<Long>>
) : MediatorLiveData<List<AttendeeItem>>() {

    /**
     * Both snapshots start empty, so a rebuild triggered by one source before the other has
     * emitted still works.
     */
    private var attendees: List<Attendee> = listOf()
    private var raisedHandIds: List<Long> = listOf()

    init {
        addSource(attendeeList, DelegatingObserver(this, 13))
        addSource(raisedHands, DispatchingObserver(this, 15))
    }

    fun onAttendeesChanged(attendees: Collection<Attendee>) {
        this.attendees = attendees.toList()
        rebuildItems()
    }

    fun onRaisedHandsChanged(raisedHands: List<Long>) {
        this.raisedHandIds = raisedHands
        rebuildItems()
    }

    private fun rebuildItems() {
        val list = mutableListOf<AttendeeItem>()
        val items = HashMap<String, AttendeeItem>()

        // Attendees for which toUiParticipant returns null are dropped; if two attendees share an
        // attendantId, the later one wins.
        attendees.forEach { attendee ->
            repository.toUiParticipant(attendee)
                ?.let {
                    items[attendee.attendantId] = it
                }
        }

        // Ids are turned into strings to match the attendantId keys; ids with no item are skipped.
        // Removing each matched item keeps it out of the sorted tail, and a repeated id adds it
        // only once. For example, hands [7, 3] and attendees 3, 5 and 7 give 7 and 3 first, then
        // 5.
        for (attendId in raisedHandIds.map { it.toString() }) {
            items[attendId]?.let { item ->
                list.add(AttendeeItem.copy(item))
            }
            items.remove(attendId)
        }
        val sortedItems = items.values.toList().sortedWith(TaskOrderComparator.instance)
        value = list.plus(sortedItems)
    }
}
