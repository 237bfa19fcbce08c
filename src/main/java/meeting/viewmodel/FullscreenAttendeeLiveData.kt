/*
 * Combines a fullscreen flag and an attendee collection into one Boolean. Each source update
 * stores its part in a field and emits fullscreen AND any attendee talking. Both fields start
 * false, so the value stays false until both parts are true.
 */
package meeting.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.attendee.list.AttendeeItem as Attendee

/** Emits true while fullscreen is on and some attendee is talking. */
class FullscreenAttendeeLiveData(fullscreenData: LiveData<Boolean>, attendees: LiveData<Collection<Attendee>>) : MediatorLiveData<Boolean>() {

	private var fullscreen = false

	private var hasActiveAttendee = false

	init {
		// Sources feed this mediator only while it has active observers.
		addSource(fullscreenData) { updateFullscreen(this, it) }
		addSource(attendees) { list -> updateAttendees(this, list) }
	}

	companion object {
		@JvmStatic
		fun updateFullscreen(liveData: FullscreenAttendeeLiveData, fullscreen: Boolean) {
			liveData.fullscreen = fullscreen
			// Emits on every update, even when the result is unchanged.
			liveData.value = fullscreen && liveData.hasActiveAttendee
		}

		@JvmStatic
		fun updateAttendees(liveData: FullscreenAttendeeLiveData, list: Collection<Attendee>) {
			var hasActiveAttendee = false

			// An empty list clears the flag, just as a loop that finds no one talking would.
			if (list.isEmpty()) {
				liveData.hasActiveAttendee = false
				liveData.value = liveData.fullscreen && liveData.hasActiveAttendee
				return
			}

			for (attendee in list) {
				if (attendee.isTalking) {
					hasActiveAttendee = true
					// The first talking attendee is enough, so the rest of the list is skipped.
					break
				}
			}


			liveData.hasActiveAttendee = hasActiveAttendee
			liveData.value = liveData.fullscreen && liveData.hasActiveAttendee
		}
	}
}
