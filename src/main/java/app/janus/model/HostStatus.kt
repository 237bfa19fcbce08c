package app.janus.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the host check for a meeting (FirebirdHostApi.getIsHost).
 */
data class HostStatus(
    @SerializedName("isHost") val isHost: Boolean,
)
