/*
 * Exposes the manager's connection re-initialisation as a suspending callable object.
 */
package media

internal class ReInitConnectionContinuation(
    private val manager: MediaManager,
) {
    suspend operator fun invoke() {
        manager.reInitConnection()
    }
}
