/*
 * Carries nullable account and user identity strings mapped from matching JSON fields.
 */
package net.evvotec.anymeeting.common.data.model.auth

import t3.Json

data class UserIdentityData(
    @field:Json("accountIdentity")
    val accountIdentity: String?,
    @field:Json("userIdentity")
    val userIdentity: String?
)
