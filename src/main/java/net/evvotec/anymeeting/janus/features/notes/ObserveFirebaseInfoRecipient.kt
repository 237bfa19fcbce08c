/*
 * Returns the snapshot's notes recipient, or ALL when the snapshot or its recipient is null.
 */
package net.evvotec.anymeeting.janus.features.notes

import settings.SettingsSnapshot
import net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipient

class ObserveFirebaseInfoRecipient {

    suspend operator fun invoke(settings: SettingsSnapshot?): NotesRecipient {
        return settings?.recipient ?: NotesRecipient.ALL
    }
}
