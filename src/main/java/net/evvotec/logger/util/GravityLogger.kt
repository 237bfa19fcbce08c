/*
 * Sends an analytics event naming a screen corner or side, but only when the reported gravity
 * differs from the previous one.
 */
package net.evvotec.logger.util

import android.view.Gravity
import net.evvotec.logger.Analytics

internal class GravityLogger(
    private val eventName: String
) {

    private var previous = Gravity.NO_GRAVITY

    fun log(position: Int) {
        // Only log when the position changes
        if (position != previous) {
            previous = position
            // Only these exact combined constants match; any other value, such as TOP or LEFT, is
            // reported as bottom_right.
            val analyticPosition = when (position) {
                Gravity.TOP or Gravity.START -> "top_left"
                Gravity.TOP or Gravity.END -> "top_right"
                Gravity.BOTTOM or Gravity.START -> "bottom_left"
                Gravity.CENTER or Gravity.START -> "center_left"
                Gravity.CENTER or Gravity.END -> "center_right"
                else -> "bottom_right"
            }
            Analytics.logEvent(eventName) {
                putString("end_position", analyticPosition)
            }
        }
    }
}
