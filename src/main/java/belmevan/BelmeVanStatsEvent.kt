/*
 * Defines a serializable stats record for a session, with note defaulting to "stats", and renders
 * it to JSON through the shared lenient Json instance.
 */
package belmevan

import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.belmevan.BelmeVanStatsEvent")
data class BelmeVanStatsEvent(
    @SerialName("env")
    val env: String,
    @SerialName("text")
    val text: String,
    @SerialName("extra")
    var extra: String,
    @SerialName("items")
    val items: List<String>,
    @SerialName("session")
    val session: String,
    @SerialName("note")
    val note: String = "stats",
    @SerialName("v")
    val version: Int = 0
) : BelmeVanEvent2() {

    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(this)

}
