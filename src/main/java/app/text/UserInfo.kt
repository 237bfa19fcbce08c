/*
 * Maps a user's profile JSON, including dial-in numbers, PINs and links, onto a Kotlin object,
 * with a nested block for subscription details.
 */
package app.text

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Only name and email are declared non-null. Every other field, including the numeric IDs held as
 * Long, may be null.
 */
data class UserInfo(
    @field:JsonName("guid") var guid: String?,
    @field:JsonName("name") var name: String,
    @field:JsonName("email") var email: String,
    @field:JsonName("phoneConfUser") var phoneConfUser: Long?,
    @field:JsonName("phoneConfCompanyID") var phoneConfCompanyID: Long?,
    @field:JsonName("analyticsUserKey") var analyticsUserKey: Long?,
    @field:JsonName("numberFree") var numberFree: String?,
    @field:JsonName("numberToll") var numberToll: String?,
    @field:JsonName("presenterPIN") var presenterPIN: String?,
    @field:JsonName("attendeePIN") var attendeePIN: String?,
    @field:JsonName("shortcutURL") var shortcutURL: String?,
    @field:JsonName("imageURL") var imageURL: String?,
    @field:JsonName("extended") var extended: ExtendedUserInfo?,
    @field:JsonName("sfuEnabled") var sfuEnabled: Boolean?,
) {
    /**
     * Filled from the extended key, this holds the plan name and the price, both nullable, with
     * the price read as a Double.
     */
    data class ExtendedUserInfo(
        @field:JsonName("subscriptionPlanName") var subscriptionPlanName: String?,
        @field:JsonName("subscriptionPrice") var subscriptionPrice: Double?,
    )
}
