/*
 * Holds a video filter choice as a type, an optional resource string and a loading flag. Equality
 * and hashing use only type and resource, so an item still loading equals its loaded copy, and
 * both hash alike.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout.model

class VideoFilterItem(
    val type: Type,
    val resource: String?,
    val isLoading: Boolean
) {
    /**
     * Makes items with isLoading false, and with a null resource when none is given.
     */
    constructor(type: Type, resource: String? = null) : this(type, resource, false)

    /**
     * isLoading is left out here and in hashCode, keeping the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        other as VideoFilterItem
        if (type != other.type) {
            return false
        }
        if (resource != other.resource) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (resource?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoFilterItem(type=$type, resource=$resource, isLoading=$isLoading)"
    }

    enum class Type {
        NONE,
        BLUR,
        BACKGROUND,
        CUSTOM
    }
}
