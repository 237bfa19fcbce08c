/*
 * Sets the view model's handRaised value from an initial payload's handRaiseAvailable field.
 */
package app.emoji3

import janus.event.NodeEventInitialPayload

internal class ObserveRaiseHandValueSetter(
    private val manager: MivoRixViewModel,
) {
    suspend fun invoke(
        value: NodeEventInitialPayload,
    ) {
        manager.handRaised.value = value.handRaiseAvailable
    }
}
