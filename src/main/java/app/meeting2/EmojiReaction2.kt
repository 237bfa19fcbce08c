/*
 * Maps meeting emoji reactions between their string values and drawable icons. findByValue turns a
 * received string into a constant, getIcon turns a constant into a drawable id, and byStringValue
 * repeats findByValue as a JVM static for Java callers.
 */
package app.meeting2

import net.serverdata.newmeeting.R

/**
 * 会议中的表情反馈。
 *
 * 每个枚举成员都携带一个 value 和一个 icon（用于在 UI 中展示）。
 */
enum class EmojiReaction2(val value: String) {
    FINE("fine"),
    LOVE("love"),
    SAD("sad"),
    LAUGHTER("laughter"),
    WOW("wow"),
    THUMBSUP("thumbsup"),
    THUMBSDOWN("thumbsdown"),
    APPLAUSE("applause");

    /**
     * 根据枚举成员返回对应的本地图标资源 id。
     */
    fun getIcon(): Int = when (this) {
        FINE -> R.drawable.emoji_fine
        LOVE -> R.drawable.emoji_love
        SAD -> R.drawable.emoji_sad
        LAUGHTER -> R.drawable.emoji_laughter
        WOW -> R.drawable.emoji_wow
        THUMBSUP -> R.drawable.emoji_thumbsup
        THUMBSDOWN -> R.drawable.emoji_thumbsdown
        APPLAUSE -> R.drawable.emoji_applause
    }

    companion object {
        /**
         * The match is exact and case-sensitive, so a null, "Fine" or any unknown string yields
         * null.
         */
        fun findByValue(value: String?): EmojiReaction2? =
            entries.firstOrNull { it.value == value }

        @JvmStatic
        fun byStringValue(value: String?): EmojiReaction2? =
            findByValue(value)
    }
}
