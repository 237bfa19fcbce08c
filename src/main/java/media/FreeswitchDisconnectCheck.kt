/*
 * Sets the manager's FreeSWITCH state flag to false when the given connection state is
 * DISCONNECTED; any other state leaves it unchanged.
 */
package media

import app.janus.connection.ConnectionState

internal class FreeswitchDisconnectCheck(
    private val state: ConnectionState,
    private val manager: MediaManager,
) {
    operator fun invoke() {
        if (state == ConnectionState.DISCONNECTED) {
            manager.freeSwitchState.value = false
        }
    }
}
