/*
 * Builds the client event requesting a meeting crypto key hash comparison; the hash is wrapped in
 * a serializable parameter object, and toJson returns that object's JSON.
 */
package app.e2ee

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class CompareCryptoKeyHashRequest(hash: String) : ClientEvent<CompareCryptoKeyHashRequest.CryptoKeyHashParams>(
    ACTION_REQUEST,
    CompareCryptoKeyHashRequest.CryptoKeyHashParams(hash)
) {

    companion object {
        private const val ACTION_REQUEST = "compare-meeting-crypto-key-hash"
    }

    override fun toJson(): String {
        // Encodes just the parameter object, without the action name.
        return JsonConfig.lenientJson.encodeToString(data as? CryptoKeyHashParams)
    }

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.e2ee.RequestE2eeVerify.CryptoKeyHash")
    class CryptoKeyHashParams(val hash: String)
}
