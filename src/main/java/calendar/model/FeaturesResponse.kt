/*
 * Feature list; findCalendarIntegration returns the first entry typed "CalendarIntegration", or
 * null when the list is missing or lacks one.
 */
package calendar.model

import com.google.gson.annotations.SerializedName

data class FeaturesResponse(
    @SerializedName("features") val features: List<Feature>? = null
) {
    fun findCalendarIntegration(): Feature? {
        return features?.find { it.type == "CalendarIntegration" }
    }
}
