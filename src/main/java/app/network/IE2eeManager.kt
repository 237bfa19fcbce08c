/*
 * Exposes the encryption state as flows: the current key state, the key, whether it is enabled,
 * its version, and whether a key and a salt are present. Three suspending calls set the key,
 * enable encryption with a passphrase and salt, and disable it.
 */
package app.network

import app.call.media.E2eeState
import app.call.participants.ParticipantListener
import kotlinx.coroutines.flow.Flow

/**
 * The end-to-end encryption manager as the other meeting managers see it; E2eeManager implements
 * it and MeetingManager starts it through ParticipantListener.
 */
interface IE2eeManager : ParticipantListener {
    val currentKey: Flow<E2eeState>
    val key: Flow<String?>
    val enabled: Flow<Boolean>
    val version: Flow<Int?>
    val hasKey: Flow<Boolean>
    val hasSalt: Flow<Boolean>

    suspend fun setE2eeKey(passphrase: String)
    suspend fun enableE2ee(passphrase: String, salt: String)
    suspend fun disableE2ee()
}
