/*
 * Describes an update check. isMandatory is true only when type is exactly "mandatory", so a null
 * type counts as optional.
 */
package app.model.session

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("updateAvailable") val updateAvailable: Boolean,
    @SerializedName("type") private val type: String?
) {
    fun isMandatory(): Boolean = type == "mandatory"
}
