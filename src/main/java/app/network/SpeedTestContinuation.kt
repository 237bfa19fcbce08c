/*
 * Runs the manager's server speed test with false and returns its result.
 */
package app.network

private class SpeedTestContinuation(private val manager: MeetingNetworkManager) {

    suspend operator fun invoke(): Any? {
        return manager.performServerSpeedTest(false)
    }
}
