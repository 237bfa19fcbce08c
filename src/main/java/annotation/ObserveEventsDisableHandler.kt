/*
 * Sets the owner's continue-allowed state to false on any message, ignoring its text.
 */
package annotation

class ObserveEventsDisableHandler(
    private val owner: AnnotationOutManager,
) {
    suspend fun handle(message: String) {
        owner.getContinueAllowedState().value = false
    }
}
