/*
 * Copies a received Boolean into the view model's reactionsEnabled flag.
 */
package app.emoji3

internal class ObserveEmojiFlagSetter(
    private val manager: MivoRixViewModel,
) {
    suspend fun invoke(
        value: Boolean,
    ) {
        manager.reactionsEnabled.value = value
    }
}
