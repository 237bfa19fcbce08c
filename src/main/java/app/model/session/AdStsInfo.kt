package app.model.session

/**
 * Null means the flag was absent, which is distinct from false.
 */
data class AdStsInfo(@h4.b_2("useAdSts") val useAdSts: Boolean?)
