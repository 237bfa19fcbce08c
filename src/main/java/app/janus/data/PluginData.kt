/*
 * Mutable holder for the opaque, session and handle ids that JanusMessageHeader copies into each
 * request.
 */
package app.janus.data

data class PluginData(
        val opaqueId: String? = null,
        var sessionId: Long? = null
) {
    /**
     * Declared in the body, so the generated data-class members would skip it; the overrides below
     * include it by hand.
     */
    var handleId: Long? = null

    override fun toString(): String =
        "PluginData(opaqueId=$opaqueId, sessionId=$sessionId, handleId=$handleId)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginData) return false
        return opaqueId == other.opaqueId &&
                sessionId == other.sessionId &&
                handleId == other.handleId
    }

    override fun hashCode(): Int {
        var result = opaqueId?.hashCode() ?: 0
        result = result * 31 + (sessionId?.hashCode() ?: 0)
        result = result * 31 + (handleId?.hashCode() ?: 0)
        return result
    }
}
