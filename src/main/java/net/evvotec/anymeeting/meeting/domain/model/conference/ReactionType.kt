/*
 * Lists the reaction kinds, each with a lowercase string value and a drawable icon. Lookups from a
 * string match that value exactly and give null for an unknown or null input.
 */
package net.evvotec.anymeeting.meeting.domain.model.conference

import androidx.annotation.DrawableRes
import net.serverdata.newmeeting.R

@Suppress("unused")
enum class ReactionType(val value: String) {
    FINE("fine"),
    LOVE("love"),
    SAD("sad"),
    LAUGHTER("laughter"),
    WOW("wow"),
    THUMBSUP("thumbsup"),
    THUMBSDOWN("thumbsdown"),
    APPLAUSE("applause");

    /**
     * Each constant maps to its own emoji drawable, so the when needs no else branch; a new
     * constant needs a new case here.
     */
    val icon: Int @DrawableRes get() = when (this) {
        FINE -> R.drawable.ic_emoji_fine
        LOVE -> R.drawable.ic_emoji_love
        SAD -> R.drawable.ic_emoji_sad
        LAUGHTER -> R.drawable.ic_emoji_laughter
        WOW -> R.drawable.ic_emoji_wow
        THUMBSUP -> R.drawable.ic_emoji_thumbsup
        THUMBSDOWN -> R.drawable.ic_emoji_thumbsdown
        APPLAUSE -> R.drawable.ic_emoji_applause
    }

    companion object {
        /**
         * Scans all constants in order; for example "wow" gives WOW, while "WOW" or null gives
         * null because matching is case-sensitive.
         */
        fun findByValue(value: String?): ReactionType? {
            return values().firstOrNull { input -> input.value == value }
        }

        /**
         * Same lookup, exposed as a static method for Java callers.
         */
        @JvmStatic
        fun byStringValue(value: String?): ReactionType? = findByValue(value)
    }
}
