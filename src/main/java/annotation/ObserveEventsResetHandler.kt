package annotation

import attendee.Content

class ObserveEventsResetHandler(
    private val owner: AnnotationOutManager,
) {
    suspend fun handle(state: Content?) {
        val status = state?.getStatus()
        // On a matching status both permissions are cleared together, so neither action stays
        // available.
        if (m6.s_2.m(status)) {
            owner.getContinueAllowedState().value = false
            owner.getSuspendAllowedState().value = false
        }
    }
}
