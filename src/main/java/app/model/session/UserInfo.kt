/*
 * Holds a user profile read by Gson: contact numbers, PINs, links and a nested subscription block,
 * with only name and email declared non-nullable. The private properties have no outside getters,
 * but as data-class constructor properties they still take part in equals, hashCode and toString.
 */
package app.model.session

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("guid") val guid: String?,
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("phoneConfUser") private val phoneConfUser: Long?,
    @SerializedName("phoneConfCompanyID") private val phoneConfCompanyID: Long?,
    @SerializedName("analyticsUserKey") val analyticsUserKey: Long?,
    @SerializedName("numberFree") val numberFree: String?,
    @SerializedName("numberToll") val numberToll: String?,
    @SerializedName("presenterPIN") val presenterPIN: String?,
    @SerializedName("attendeePIN") private val attendeePIN: String?,
    @SerializedName("shortcutURL") val shortcutURL: String?,
    @SerializedName("imageURL") val imageURL: String?,
    @SerializedName("extended") private val extended: ExtendedUserInfo?,
    @SerializedName("sfuEnabled") val sfuEnabled: Boolean?
) {
    /**
     * Plan details read from the "extended" key; both fields are nullable, so the block may arrive
     * partly filled or not at all.
     */
    data class ExtendedUserInfo(
        @SerializedName("subscriptionPlanName") private val subscriptionPlanName: String?,
        @SerializedName("subscriptionPrice") private val subscriptionPrice: Double?
    )
}
