/*
 * Serializable message header in which janus is always required. The session, handle and opaque
 * ids are copied from PluginData by the secondary constructor, and callers set transaction
 * themselves.
 */
package app.janus.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.JanusMessageHeader")
class JanusMessageHeader(
        @SerialName(value = "janus")
        val janus: String
) {
    @SerialName(value = "session_id")
    var sessionId: Long? = null
        private set

    @SerialName(value = "handle_id")
    var handleId: Long? = null
        private set

    @SerialName(value = "opaque_id")
    var opaqueId: String? = null
        private set

    @SerialName(value = "transaction")
    var transaction: String? = null

    /**
     * A null data leaves all three ids null.
     */
    constructor(
            janus: String,
            data: PluginData?
    ) : this(janus) {
        this.sessionId = data?.sessionId
        this.handleId = data?.handleId
        this.opaqueId = data?.opaqueId
    }

    companion object
}
