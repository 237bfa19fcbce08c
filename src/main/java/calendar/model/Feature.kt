/*
 * One feature entry: a type name and an enabled flag defaulting to false.
 */
package calendar.model

import com.google.gson.annotations.SerializedName

data class Feature(
    @SerializedName("type") val type: String? = null,
    @SerializedName("enabled") val enabled: Boolean? = false
)
