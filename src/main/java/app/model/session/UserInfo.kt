package app.model.session

/**
 * Only name and email are non-null; the extended block and every other field may be absent.
 */
data class UserInfo(
    @h4.b_2("guid") val guid: String?,
    @h4.b_2("name") val name: String,
    @h4.b_2("email") val email: String,
    @h4.b_2("phoneConfUser") private val phoneConfUser: Long?,
    @h4.b_2("phoneConfCompanyID") private val phoneConfCompanyID: Long?,
    @h4.b_2("analyticsUserKey") val analyticsUserKey: Long?,
    @h4.b_2("numberFree") val numberFree: String?,
    @h4.b_2("numberToll") val numberToll: String?,
    @h4.b_2("presenterPIN") val presenterPIN: String?,
    @h4.b_2("attendeePIN") private val attendeePIN: String?,
    @h4.b_2("shortcutURL") val shortcutURL: String?,
    @h4.b_2("imageURL") val imageURL: String?,
    @h4.b_2("extended") private val extended: ExtendedUserInfo?,
    @h4.b_2("sfuEnabled") val sfuEnabled: Boolean?
) {
    /**
     * Both fields are nullable, so plan name and price may each be missing.
     */
    data class ExtendedUserInfo(
        @h4.b_2("subscriptionPlanName") private val subscriptionPlanName: String?,
        @h4.b_2("subscriptionPrice") private val subscriptionPrice: Double?
    )
}
