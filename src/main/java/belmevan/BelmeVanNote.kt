/*
 * Defines a serializable note record listing items for a session, whose text and note default to
 * fixed strings, and renders it to JSON through the shared lenient Json instance.
 */
package belmevan

import app.meeting.session.JsonConfig
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.belmevan.BelmeVanNote")
data class BelmeVanNote(
    @SerialName("env")
    val env: String,
    @Required
    @SerialName("text")
    val text: String = "initiate connection",
    @SerialName("items")
    val items: List<String>,
    @SerialName("session")
    val session: String,
    @Required
    @SerialName("note")
    val note: String = "over",
    @SerialName("ts")
    val time: Long,
    @Required
    @SerialName("v")
    val version: Int = 0
) : BelmeVanEvent2() {

    /**
     * The output follows whatever settings lenientJson carries, for example whether default values
     * are written.
     */
    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(this)

    companion object {

    }
}
