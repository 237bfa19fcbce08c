package net.evvotec.anymeeting.janus.features.notes

import events.MeetingEvent

class ObserveFirebaseInfoAction(
    private val notesManager: NotesManager
) {

    /**
     * The enabled value is ignored; every call posts the same event, whatever flag it carries.
     */
    suspend operator fun invoke(enabled: Boolean) {
        // Event code 9 is posted whenever the filtered flag arrives
        notesManager.viewModel.postEvent(
            MeetingEvent(9)
        )
    }
}
