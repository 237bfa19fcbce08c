/*
 * Defines a serializable event record whose properties map to short JSON keys, such as "ts" for
 * time, and which renders itself to JSON through the shared lenient Json instance.
 */
package belmevan

import app.meeting.session.JsonConfig
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * The class-level serial name identifies this type when it is serialized through a polymorphic
 * serializer for its base type.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.belmevan.BelmeVanJanusEvent")
data class BelmeVanJanusEvent(
    @SerialName("text")
    val text: String,
    @SerialName("related")
    val related: String? = null,
    @SerialName("extra")
    val extra: String? = null,
    @SerialName("dest")
    val dest: String,
    @SerialName("env")
    val env: String,
    @SerialName("session")
    val session: String,
    @SerialName("src")
    val src: String,
    @SerialName("ts")
    val time: Long,
    @Required
    @SerialName("v")
    val version: Int = 0
) : BelmeVanEvent2() {
    /**
     * encodeToString picks this concrete class's serializer from the static type of this.
     */
    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(this)

    companion object {

    }
}
