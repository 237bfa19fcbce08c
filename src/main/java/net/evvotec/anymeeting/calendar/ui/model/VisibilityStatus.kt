/*
 * Turns a status string into a visibility value, ignoring case.
 */
package net.evvotec.anymeeting.calendar.ui.model

import java.util.Locale

enum class VisibilityStatus(private val label: String) {
    NOT_EXIST("NotExist"),
    AVAILABLE("Available"),
    HIDDEN("Hidden");

    companion object {

        /**
         * Null or unrecognised text, including "NotExist" itself, gives NOT_EXIST; "HIDDEN" gives
         * HIDDEN.
         */
        fun parse(string: String?): VisibilityStatus {
            return when (string?.lowercase(Locale.ROOT)) {
                AVAILABLE.label.lowercase(Locale.ROOT) -> AVAILABLE
                HIDDEN.label.lowercase(Locale.ROOT) -> HIDDEN
                else -> NOT_EXIST
            }
        }
    }
}
