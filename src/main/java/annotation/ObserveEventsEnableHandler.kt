/*
 * Sets the owner's continue-allowed state to true on any message, ignoring its text.
 */
package annotation

class ObserveEventsEnableHandler(
    private val owner: AnnotationOutManager,
) {
    suspend fun handle(message: String) {
        owner.getContinueAllowedState().value = true
    }
}
