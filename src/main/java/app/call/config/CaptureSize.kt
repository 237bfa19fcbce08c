/*
 * For example, 1280x720 is landscape and rotated() gives 720x1280; a square size is never
 * landscape.
 */
package app.call.config

/** A capture size in pixels; a size wider than high is landscape. */
data class CaptureSize(val width: Int, val height: Int) {
    val isLandscape: Boolean
        get() = width > height

    /** The same size turned a quarter: width and height swapped. */
    fun rotated(): CaptureSize = CaptureSize(height, width)
}
