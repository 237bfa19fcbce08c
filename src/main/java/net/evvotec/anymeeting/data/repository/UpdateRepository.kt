/*
 * Asks the update API whether this build must update, reporting true only when an update is both
 * available and mandatory.
 */
package net.evvotec.anymeeting.data.repository

import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi

import p7.UpdateChecker

class UpdateRepository(
    private val api: FirebirdApi
) : UpdateChecker {

    override suspend fun isUpdateRequired(): Boolean {
        return try {
            val response = api.checkUpdateIsMandatory(
                "1.275.0",
                "plr",
                "Android",
                true
            )
            response.isAvailable && response.isMandatory
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
