/*
 * Identifies a camera by id and whether it faces front. Two instances are equal only when both
 * values match, and toString prints both.
 */
package app.bluetooth.device

class CameraInfo(
    val id: String,
    val isFrontFacing: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraInfo) return false
        if (id != other.id) return false
        return isFrontFacing == other.isFrontFacing
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // The facing flag adds 1 or 0 after the id hash is multiplied by 31.
        result = result * 31 + (if (isFrontFacing) 1 else 0)
        return result
    }

    override fun toString(): String {
        return buildString {
            append("CameraInfo(id=").append(id).append(", isFrontFacing=").append(isFrontFacing)
                .append(')')
        }
    }
}
