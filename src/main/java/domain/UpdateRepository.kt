/*
 * One suspend query, so callers need a coroutine; true means an update is required.
 */
package domain

/** Asks the server whether this app version must be updated before use. */
interface UpdateRepository {
    suspend fun isUpdateRequired(): Boolean
}
