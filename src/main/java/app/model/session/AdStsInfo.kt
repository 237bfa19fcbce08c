/*
 * Carries one nullable flag, read from the JSON key useAdSts.
 */
package app.model.session

import com.google.gson.annotations.SerializedName

data class AdStsInfo(@SerializedName("useAdSts") val useAdSts: Boolean?)
