/*
 * Keeps a meeting's end-to-end encryption state, a key and a salt, in one state flow, and derives
 * the public key, salt and availability flows from it or from the connection's media flow.
 * onParticipantEvent must run with a scope before server-side changes are seen: it feeds the media
 * config's salt and the enable and disable events through emitSalt. The suspend methods send
 * requests, turn a false result into an error, and on success set the crypto token before storing
 * the new state.
 */
package app.network

import app.annotation.messages.MeetingAdminMessage
import app.call.media.CryptoInfo
import app.call.media.E2eeState
import app.call.participants.ParticipantListener
import app.e2ee.CompareCryptoKeyHashRequest
import app.e2ee.EnableMeetingEncryptionRequest
import app.util.resetToCurrentValue
import app.util.retryOn
import errors.RequestException2
import janus.event.NodeResult
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import app.meeting.session.JsonConfig
import kotlinx.serialization.serializer
import messages.Request2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import rtc.media.PeerFactory

class E2eeManager(
    private val connection: SocketConnection,
    internal val crypto: PeerFactory,
) : IE2eeManager {

    /**
     * Null until the first salt update arrives; currentKey skips null, while key, hasKey and
     * hasSalt report it as null or false.
     */
    internal val keyState = MutableStateFlow<E2eeState?>(null)

    override val currentKey: Flow<E2eeState> = keyState.filterNotNull()

    override val key: Flow<String?> = keyState.map { it?.key }

    /**
     * With no media config yet, encryption counts as available, so a null emission maps to true.
     */
    override val enabled: Flow<Boolean> =
        connection.mediaFlow.map { it?.e2eeAvailable ?: true }

    override val version: Flow<Int?> =
        connection.mediaFlow.map { it?.e2eeMaxUsers }

    override val hasKey: Flow<Boolean> = keyState.map { it?.key != null }
    override val hasSalt: Flow<Boolean> = keyState.map { it?.salt != null }

    // A changed salt drops the current key and resets the crypto key
    private fun <T> Flow<T>.emitSalt(input: (T) -> String?): Flow<T> =
        this.onEach { newItem ->
            val newSalt = input(newItem)
            keyState.update {
                // With state (key k, salt s1), a new salt s1 keeps k; a new salt s2 yields (no
                // key, salt s2). A null state is always replaced, even when the new salt is null.
                if (it == null || it.salt != newSalt) {
                    crypto.setToken(null)
                    E2eeState(salt = newSalt)
                } else {
                    it
                }
            }
        }

    private fun Request2.send(): Flow<NodeResult> = connection.sendRequest(
        this, JsonConfig.lenientJson.serializersModule.serializer<NodeResult>(), 10000L
    )

    private fun Flow<NodeResult>.catchValidationErrors() =
        onEach {
            // A reply with result false becomes a RequestException2, so the onEach steps after it
            // never store a key for that reply.
            if (!it.result) throw RequestException2(1)
        }.retryOn(connection.errorEvents)

    override fun onParticipantEvent(scope: CoroutineScope) {

        keyState.resetToCurrentValue().launchIn(scope)

        connection.mediaFlow
            .emitSalt { it?.sfuPayload?.meetingCryptoKeySalt }
            .launchIn(scope)

        // server enable e2ee
        connection
            .listenNodeEvent(JsonConfig.lenientJson.serializersModule.serializer<CryptoInfo>(), NamedEventFilter("e2ee-enabled"))
            .filter {
                connection.sessionFlow.value?.run {
                    // Only a host whose own attendant id differs from the event's attendantId,
                    // or any non-host, accepts the event; without a session the filter yields
                    // false and the event is dropped.
                    !isHost || attendantLoginInfo.attendantId.toString() != it.attendantId
                } == true
            }
            .emitSalt {
                // An accepted enable event carries its own salt, which clears any key set under a
                // different salt.
                it.salt
            }
            .launchIn(scope)

        // server disable e2ee
        connection
            .observeTopic("e2ee-disabled")
            .emitSalt { null }
            .launchIn(scope)
    }

    override suspend fun setE2eeKey(passphrase: String) {
        val salt = keyState.value?.salt
        // The hash uses the salt held now, which may be null; if hashing returns null, nothing is
        // sent and the state is unchanged.
        val result = crypto.hashWithArgon2(passphrase, salt)
        result?.run {
            val newSalt = salt
            CompareCryptoKeyHashRequest(
                hash = this,
            ).send().catchValidationErrors()
                .onEach {
                    // The key is stored only after the server accepts the hash; it keeps the salt
                    // read before hashing, so a salt change meanwhile is overwritten. The crypto key
                    // is set first, so the media config that the new state rebuilds encrypts with it.
                    crypto.setToken(passphrase)
                    keyState.value = E2eeState(key = passphrase, salt = newSalt)
                }.collect()
        }
    }
    override suspend fun enableE2ee(passphrase: String, salt: String) {
        val hashedKey = crypto.hashWithArgon2(passphrase, salt)
        // Unlike setE2eeKey, the caller supplies the salt, and it is stored with the key once the
        // server accepts the hash.
        hashedKey?.run {
            EnableMeetingEncryptionRequest(
                hash = this,
                salt = salt
            ).send()
                .catchValidationErrors()
                .onEach {
                    crypto.setToken(passphrase)
                    keyState.value = E2eeState(key = passphrase, salt = salt)
                }
                .collect()
        }
    }
    override suspend fun disableE2ee() {
        // On a successful reply the salt is set to null, which drops the key and clears the crypto
        // token unless the salt was already null.
        MeetingAdminMessage(6)
            .send()
            .catchValidationErrors()
            .filter { it.result }
            .emitSalt { null }
            .collect()

    }
    override fun onParticipantsChanged(list: List<ParticipantListener>) {

    }
}
