/*
 * Exposes the setting for how many debug clones each attendee's video gets, as a flow.
 */
package app.network

import app.call.participants.ParticipantListener
import kotlinx.coroutines.flow.Flow

/** The debug settings the attendee manager reads: how many video clones of each attendee to show. */
interface DebugSettingsManager : ParticipantListener {
    val debugVideoCloneCount: Flow<Int>
}
