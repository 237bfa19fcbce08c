/*
 * Holds four nullable connection-state strings for an attendee and derives a single connected flag
 * from them; equality and hashing compare all four states.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.attendee.AttendantConnectivity")
class AttendantConnectivity(
    private var iceConnectionState: String? = null,
    private var fsState: String? = null,
    private var socketState: String? = null,
    private var pstnState: String? = null,
) {
    /**
     * True when the phone state alone is "connected", or else when the ice, fs and socket states
     * are all "connected"; for example, ice and fs connected with socket null gives false.
     */
    val isConnected: Boolean get() =
       pstnState == "connected" ||
               (iceConnectionState == "connected"
                       && fsState == "connected"
                       && socketState == "connected"
                    )

    override fun toString(): String {
        return "AttendantConnectivity(iceConnectionState=$iceConnectionState, " +
                "fsState=$fsState, " +
                "socketState=$socketState, " +
                "pstnState=$pstnState)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendantConnectivity) return false

        if (iceConnectionState != other.iceConnectionState) return false
        if (fsState != other.fsState) return false
        if (socketState != other.socketState) return false
        if (pstnState != other.pstnState) return false

        return true
    }

    /**
     * Mixes the four states with the usual multiply-by-31 scheme, a null state counting as 0.
     */
    override fun hashCode(): Int {
        var result = iceConnectionState?.hashCode() ?: 0
        result = 31 * result + (fsState?.hashCode() ?: 0)
        result = 31 * result + (socketState?.hashCode() ?: 0)
        result = 31 * result + (pstnState?.hashCode() ?: 0)
        return result
    }
}
