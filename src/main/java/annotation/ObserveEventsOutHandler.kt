/*
 * Copies an event's sharerSupportsAnnotation into the owner's suspend-allowed state, treating null
 * as false.
 */
package annotation

import annotation2.AnnotationSupportsState

class ObserveEventsOutHandler(
    private val owner: AnnotationOutManager,
) {
    suspend fun handle(event: AnnotationSupportsState) {
        owner.getSuspendAllowedState().value = event.sharerSupportsAnnotation ?: false
    }
}
