/*
 * Sets both owner permission states to false when the content status counts as stopped. A null
 * state gives a null status, and isStopped decides that case.
 */
package annotation

import app.flow.isStopped
import attendee.Content

class ObserveEventsResetHandler(
    private val owner: AnnotationOutManager,
) {
    suspend fun handle(state: Content?) {
        val status = state?.status
        if (status.isStopped) {
            owner.getContinueAllowedState().value = false
            owner.getSuspendAllowedState().value = false
        }
    }
}
