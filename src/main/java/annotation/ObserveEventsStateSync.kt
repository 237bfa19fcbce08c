/*
 * Applies a suspend-state event to the owner. A null sharerSupportsAnnotation gives false, and a
 * null suspended gives true for continue-allowed.
 */
package annotation

import annotation2.AnnotationSuspendState

class ObserveEventsStateSync(
    private val owner: AnnotationOutManager,
) {
    suspend fun handle(event: AnnotationSuspendState) {
        owner.getSuspendAllowedState().value = event.sharerSupportsAnnotation ?: false
        owner.getContinueAllowedState().value = event.suspended ?: true
    }
}
