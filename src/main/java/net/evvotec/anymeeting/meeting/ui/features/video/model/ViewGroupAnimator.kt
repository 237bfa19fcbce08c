/*
 * Animates video tiles from where they were laid out before to where they are now. snapshot() must
 * be called before the layout changes; it records each tile's bounds under its tag id. animate()
 * must be called after the new layout; it starts each moved or resized tile at its recorded bounds
 * and runs it to its new ones, and fades in tiles that have no record. Tiles are views tagged with
 * VideoTileTag and measured larger than zero, and any other ViewGroup is searched recursively. A
 * record is removed when its tile's animation ends.
 */
package net.evvotec.anymeeting.meeting.ui.features.video.model

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import net.evvotec.anymeeting.meeting.ui.features.video.VideoTileTags.VideoTileTag

class ViewGroupAnimator(private val group: ViewGroup) {
    /**
     * Keyed by the VideoTileTag id. snapshot fills it, and each finished tile animation removes
     * its entry.
     */
    private val animValuesById = mutableMapOf<Int, AnimValues>()

    /**
     * Equality covers all four values, so animateChildren skips tiles whose bounds are unchanged.
     */
    class AnimValues(val x: Float, val y: Float, val width: Float, val height: Float) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnimValues) return false

            if (x != other.x) return false
            if (y != other.y) return false
            if (width != other.width) return false
            if (height != other.height) return false

            return true
        }

        override fun hashCode(): Int {
            var result = x.hashCode()
            result = 31 * result + y.hashCode()
            result = 31 * result + width.hashCode()
            result = 31 * result + height.hashCode()
            return result
        }

        override fun toString(): String {
            return "AnimValues(x=$x, y=$y, w=$width, h=$height)"
        }
    }

    private fun animateChildren(group: ViewGroup) {
        group.children.forEach { child ->
            val childTag = child.tag
            // A tagged tile that isn't measured yet fails this test, so if it is a ViewGroup its
            // children are searched instead.
            if (childTag is VideoTileTag && child.measuredHeight > 0 && child.measuredWidth > 0) {
                val animValues1 = animValuesById[childTag.id]
                // A tile with no record fades in, and only if it is not already fully opaque.
                if (animValues1 == null) {
                    // new child
                    if (child.alpha < 1f) {
                        child.animate()
                            .alpha(1f)
                            .withEndAction {
                                animValuesById.remove(childTag.id)
                            }
                            .start()
                    }
                } else {
                    // existing child
                    val animValues2 = readValues(child)
                    if (animValues1 != animValues2) {
                        // layout has changed, so animate
                        child.x = animValues1.x
                        child.y = animValues1.y
                        // With the pivot at the top-left corner, scaling keeps that corner at x
                        // and y. For example, an old size of 200x100 and a new size of 400x200
                        // give a scale of 0.5, so the tile first draws at its old size and then
                        // grows.
                        child.pivotX = 0f
                        child.pivotY = 0f
                        child.scaleX = animValues1.width / animValues2.width
                        child.scaleY = animValues1.height / animValues2.height
                        child.animate()
                            .x(animValues2.x)
                            .y(animValues2.y)
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .withEndAction {
                                animValuesById.remove(childTag.id)
                            }
                            .start()
                    }
                }
            } else if (child is ViewGroup) {
                animateChildren(child)
            }
        }
    }

    private fun captureValues(group: ViewGroup, map: MutableMap<Int, AnimValues>) {
        group.children.forEach { child ->
            val tag = child.tag
            if (tag is VideoTileTag && child.measuredHeight > 0 && child.measuredWidth > 0) {
                map[tag.id] =
                    AnimValues(child.x, child.y, child.measuredWidth.toFloat(), child.measuredHeight.toFloat())
                // These bounds come from layout left/top, the same as readValues, so animate
                // compares like with like.
                map[tag.id] = readValues(child)
            } else if (child is ViewGroup) {
                captureValues(child, map)
            }
        }
    }

    /**
     * Layout left/top ignore translation, so a tile that is still moving doesn't count as a layout
     * change.
     */
    private fun readValues(view: View) = AnimValues(
        view.left.toFloat(),
        view.top.toFloat(),
        view.measuredWidth.toFloat(),
        view.measuredHeight.toFloat()
    )

    fun snapshot() {
        // Clearing first drops records of tiles that are no longer present.
        animValuesById.clear()
        captureValues(group, animValuesById)
    }

    fun animate() {
        animateChildren(group)
    }
}
