/*
 * Sets the view model's reactionsEnabled flag from an initial payload's meetingReactionsOn field.
 */
package app.emoji3

import janus.event.NodeEventInitialPayload

internal class ObserveEmojiValueSetter(
    private val manager: MivoRixViewModel,
) {

    suspend fun invoke(
        value: NodeEventInitialPayload,
    ) {
        manager.reactionsEnabled.value = value.meetingReactionsOn
    }
}
