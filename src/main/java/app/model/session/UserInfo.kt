package app.model.session

/**
 * Only name and email are non-null; the extended block and every other field may be absent.
 */
data class UserInfo(
    @com.google.gson.annotations.SerializedName("guid") val guid: String?,
    @com.google.gson.annotations.SerializedName("name") val name: String,
    @com.google.gson.annotations.SerializedName("email") val email: String,
    @com.google.gson.annotations.SerializedName("phoneConfUser") private val phoneConfUser: Long?,
    @com.google.gson.annotations.SerializedName("phoneConfCompanyID") private val phoneConfCompanyID: Long?,
    @com.google.gson.annotations.SerializedName("analyticsUserKey") val analyticsUserKey: Long?,
    @com.google.gson.annotations.SerializedName("numberFree") val numberFree: String?,
    @com.google.gson.annotations.SerializedName("numberToll") val numberToll: String?,
    @com.google.gson.annotations.SerializedName("presenterPIN") val presenterPIN: String?,
    @com.google.gson.annotations.SerializedName("attendeePIN") private val attendeePIN: String?,
    @com.google.gson.annotations.SerializedName("shortcutURL") val shortcutURL: String?,
    @com.google.gson.annotations.SerializedName("imageURL") val imageURL: String?,
    @com.google.gson.annotations.SerializedName("extended") private val extended: ExtendedUserInfo?,
    @com.google.gson.annotations.SerializedName("sfuEnabled") val sfuEnabled: Boolean?
) {
    /**
     * Both fields are nullable, so plan name and price may each be missing.
     */
    data class ExtendedUserInfo(
        @com.google.gson.annotations.SerializedName("subscriptionPlanName") private val subscriptionPlanName: String?,
        @com.google.gson.annotations.SerializedName("subscriptionPrice") private val subscriptionPrice: Double?
    )
}
