/*
 * Tracks end-to-end encryption state for a socket connection and sends enable, disable and set-key
 * requests over it. One nullable state flow holds the password and salt, and the salt and key
 * flows are read from it; the enabled flag and version come from the socket handles. Enable and
 * set-key derive a key with the crypto helper, wait up to 10 seconds for a KeyCheck reply, and
 * store the new state only on a valid check. startIn must run in a scope to follow salt changes
 * pushed by the socket handles and by e2ee-enabled and e2ee-disabled node messages.
 */
package net.evvotec.anymeeting.janus.features.settings

import d9.KeyCheck
import f9.DisableE2eeRequest
import i9.EnableE2eeRequest
import i9.SetE2eeKeyRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.serialization.serializer
import l8.CryptoHelper
import ma.E2eeRepository
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.emitRequestErrors
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent
import v9.E2eeEvent
import v9.E2eeState
import x9.IComponent

class E2eeManager(
    private val socketConnection: SocketConnection,
    private val cryptoHelper: CryptoHelper
) : E2eeRepository {

    private val stateFlow = MutableStateFlow<E2eeState?>(null)
    override val nonNullState = stateFlow.mapNotNull { it }

    override val hasSalt = stateFlow.map { it?.salt != null }
    override val hasKey = stateFlow.map { it?.key != null }
    override val salt = stateFlow.map { it?.salt }
    /**
     * With no handle, encryption is reported as enabled.
     */
    override val enabled = socketConnection.handles.map { it?.enabled ?: true }
    override val version = socketConnection.handles.map { it?.version }

    // A missing state or a changed salt invalidates the stored key.
    private fun emitSalt(
        salt: String?
    ) = stateFlow.update { state ->
        if (state != null && state.salt == salt) state
        else {
            // Runs whenever the state was null or the salt differs; for example, state with key
            // "pw" and salt "a" receiving salt "b" becomes key null, salt "b", and the saved key
            // is cleared.
            cryptoHelper.saveKey(null)
            E2eeState(null, salt)
        }
    }

    private fun emitState(state: E2eeState) {
        stateFlow.update {
            // update can rerun this lambda when writers race, so saveKey may be called more than
            // once for one state.
            cryptoHelper.saveKey(state.key)
            state
        }
    }

    private fun <T : Any?> Flow<T>.emitSaltOnEach(
        transform: (T) -> String?
    ) = onEach { emitSalt(transform(it)) }

    /**
     * A reply whose isValid is false becomes a KEY_VALIDATION RequestError, which is then passed
     * to emitRequestErrors together with socketConnection.requestErrors and UNKNOWN.
     */
    private fun Flow<KeyCheck>.catchValidationErrors() = onEach {
        if (!it.isValid) throw RequestError(RequestError.Type.KEY_VALIDATION)
    }.emitRequestErrors(socketConnection.requestErrors, RequestError.Type.UNKNOWN)

    override suspend fun enableE2ee(
        password: String,
        salt: String
    ) {
        // When no key can be derived, nothing is sent and the state is left unchanged.
        val key = cryptoHelper.deriveKey(password, salt) ?: return
        val request = EnableE2eeRequest(
            key = key,
            salt = salt
        )
        // A failed serializer lookup is wrapped in SocketException, and any failure from lookup or
        // send becomes errorFlow(e), so it goes through the same validation and error handling as
        // a reply.
        val response = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<KeyCheck>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socketConnection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        response
            .catchValidationErrors()
            .onEach { emitState(E2eeState(password, salt)) }
            .collect()
    }

    override suspend fun disableE2ee(
    ) {
        val request = DisableE2eeRequest(6)
        val response = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<KeyCheck>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socketConnection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // A valid reply sets the salt to null, which also clears the saved key through emitSalt.
        response
            .catchValidationErrors()
            .filter { it.isValid }
            .emitSaltOnEach { null }
            .collect()
    }

    override suspend fun setE2eeKey(
        password: String
    ) {
        // Uses the current salt, which is null when no state has arrived yet; deriveKey receives
        // it as is.
        val salt = stateFlow.value?.salt
        val key = cryptoHelper.deriveKey(password, salt) ?: return
        val request = SetE2eeKeyRequest(
            key = key
        )
        val response = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<KeyCheck>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socketConnection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        response
            .catchValidationErrors()
            .onEach { emitState(E2eeState(password, salt)) }
            .collect()
    }

    override fun startIn(scope: CoroutineScope) {
        stateFlow.resetOnCompletionWithCurrent().launchIn(scope)
        // Each handle emission pushes its permissions salt; a null handle or null permissions sets
        // the salt to null and clears the key.
        socketConnection.handles.emitSaltOnEach { it?.permissions?.salt }.launchIn(scope)
        // A passing event's salt replaces the state; if it equals the current salt, the stored key
        // is kept.
        socketConnection.listenNodeEvent<E2eeEvent>(
            component = NodeMessageFilter("e2ee-enabled")
        ).filter {
            // Only while connected, and only if E2EE is off or the event's id differs
            socketConnection.connectionInfo.value?.run { !enabled || permissions.salt.toString() != it.id } ?: false
        }.emitSaltOnEach { it.salt }.launchIn(scope)
        // Any e2ee-disabled message clears the salt and the saved key, regardless of its content.
        socketConnection.listenNodeMessages("e2ee-disabled")
            .emitSaltOnEach { null }.launchIn(scope)
    }

    /**
     * The component list is ignored.
     */
    override fun setComponents(list: List<IComponent>) = Unit
}
