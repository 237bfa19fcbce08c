package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.logger.AppLogger

// Emits true while the test runs and false once its duration has passed.
internal suspend fun FlowCollector<Boolean>.runUplinkSpeedTest(manager: MeetingNetworkManager) {
    // true marks a test in progress until the configured testDuration elapses.
    emit(true)
    AppLogger.d(manager.logger, "Uplink: starting speed test")
    delay(manager.speedTestConfig().testDuration)
    // Always emits false after the delay, so every true is followed by a false unless cancelled.
    emit(false)
    AppLogger.d(manager.logger, "Uplink: speed test failed")
}
