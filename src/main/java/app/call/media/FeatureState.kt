/*
 * Feature states, read from and written as lowercase strings: enabled, disabled, upgrade.
 */
package app.call.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FeatureState {
    @SerialName("enabled")
    ENABLED,
    @SerialName("disabled")
    DISABLED,
    @SerialName("upgrade")
    UPGRADE;
}
