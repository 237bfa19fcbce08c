/*
 * Holds the server addresses an attendee connects to, as Gson reads them from JSON; every field is
 * nullable.
 */
package app.janus.model

import com.google.gson.annotations.SerializedName as JsonField

data class AttendConnectionInfo(
    @field:JsonField("webServerAddress") val webServerAddress: String?,
    @field:JsonField("mediaServerAddress") val mediaServerAddress: String?,
    @field:JsonField("screenSharingServerAddress") val screenSharingServerAddress: String?,
    @field:JsonField("webRTCGatewayServer") val webRTCGatewayServer: String?,
)
