/*
 * Asks the remote update API whether this build must be upgraded, sending fixed version, app,
 * platform and mobile values, and answers true only when an update is both available and
 * mandatory.
 */
package app.data.repository

import domain.UpdateRepository
import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi

class UpdateRepositoryImpl(
    private val firebirdApi: FirebirdApi
) : UpdateRepository {

    override suspend fun isUpdateRequired(): Boolean {
        return try {
            val version = "1.254.0"
            val wissoApp = "plr"
            val os = "Android"

            val isMobile = true

            val response = firebirdApi.checkUpdateIsMandatory(
                version,
                wissoApp,
                os,
                isMobile
            )

            response.updateAvailable && response.isMandatory()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
