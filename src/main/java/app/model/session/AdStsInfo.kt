package app.model.session

/**
 * Null means the flag was absent, which is distinct from false.
 */
data class AdStsInfo(@com.google.gson.annotations.SerializedName("useAdSts") val useAdSts: Boolean?)
