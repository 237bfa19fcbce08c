/*
 * Names the three states a feature can have, serialized as "enabled", "disabled" or "upgrade".
 */
package net.evvotec.anymeeting.janus.data.model.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class FeatureState {
    @SerialName("enabled")
    ENABLED,

    @SerialName("disabled")
    DISABLED,

    @SerialName("upgrade")
    UPGRADE
}
