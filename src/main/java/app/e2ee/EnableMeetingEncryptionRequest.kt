/*
 * Builds the client event that enables meeting encryption; the hash and salt travel in one
 * serializable parameter object, and toJson emits only that object's JSON.
 */
package app.e2ee

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class EnableMeetingEncryptionRequest(hash: String, salt: String) : ClientEvent<EnableMeetingEncryptionRequest.CryptoSaltAndHashParams>(
    ACTION_REQUEST,
    EnableMeetingEncryptionRequest.CryptoSaltAndHashParams(hash = hash, salt = salt)
) {

    companion object {
        private const val ACTION_REQUEST = "enable-meeting-encryption"
    }

    override fun toJson(): String {
        // lenientJson does not set encodeDefaults, but both fields are required constructor
        // values, so each is always written.
        return JsonConfig.lenientJson.encodeToString(data as? CryptoSaltAndHashParams)
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.e2ee.RequestE2eeEnable.CryptoSaltAndHash")
    class CryptoSaltAndHashParams(val hash: String, val salt: String)
}
