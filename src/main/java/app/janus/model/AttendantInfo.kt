/*
 * Describes one attendant as Gson reads it from JSON, pairing identity, role flags and token with
 * optional connection addresses.
 */
package app.janus.model

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Field annotations fix the JSON keys, such as attendantID for attendantId, so properties can be
 * renamed without changing the wire format.
 */
data class AttendantInfo(
    @field:JsonField("meetingCode") val meetingCode: String,
    @field:JsonField("attendantID") val attendantId: String,
    @field:JsonField("attendantLoginID") val attendantLoginId: String?,
    @field:JsonField("isPresenter") val isPresenter: Boolean,
    @field:JsonField("attendantName") val attendantName: String,
    @field:JsonField("attendantEmail") val attendantEmail: String,
    @field:JsonField("attendantLocation") val attendantLocation: String?,
    @field:JsonField("attendantType") val attendantType: String,
    @field:JsonField("token") val token: String,
    @field:JsonField("attendConnectionInfo") val attendConnectionInfo: AttendConnectionInfo?,
    @field:JsonField("isTrusted") val isTrusted: Boolean,
    @field:JsonField("isExternal") val isExternal: Boolean,
)
