/*
 * Animates video tiles from their previous layout to a new one. saveLayout must run before the
 * layout changes, recording each tagged, measured child's left, top and measured size by id.
 * animateLayout runs after the new layout and slides and scales each moved tile from its old box
 * into its new one. Tiles with no saved entry fade in. Views without an Identifiable tag or with
 * zero size are skipped, but searched recursively when they are groups.
 */
package meeting.video.state

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import net.evvotec.anymeeting.meeting.ui.features.video.VideoGridAdapter

class VideoAnimator(
    private val group: ViewGroup
) {

    private var positions = LinkedHashMap<Int, AnimValues>()

    data class AnimValues(
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float
    )

    fun saveLayout() {
        positions.clear()
        captureLayout(group, positions)
    }

    fun animateLayout() {
        animateChildren(group)
    }

    private fun animateChildren(group: ViewGroup) {
        for (child in group.children) {
            val tag = child.tag
            if (tag !is VideoGridAdapter.Identifiable || child.measuredHeight <= 0 || child.measuredWidth <= 0) {
                if (child is ViewGroup) animateChildren(child)
                continue
            }

            val savedAnim = positions[tag.id]

            if (savedAnim == null) {
                // A new tile is only faded in, and nothing happens if it is already opaque.
                if (child.alpha < 1) {
                    child.animate()
                        .alpha(1f)
                        .withEndAction {
                            positions.remove(tag.id)
                        }
                        .start()
                }
                continue
            }

            val currentAnim = snapshotView(child)
            if (savedAnim != currentAnim) {
                // Map to the old location and size
                child.x = savedAnim.x
                child.y = savedAnim.y
                // With the pivot at the top-left, the scaled view's corner stays on the old
                // position. For example, a saved width of 200 over a current width of 100 gives
                // scaleX 2, so the tile starts at its old size and shrinks to scale 1.
                child.pivotX = 0f
                child.pivotY = 0f

                child.scaleX = savedAnim.w / currentAnim.w
                child.scaleY = savedAnim.h / currentAnim.h

                // Animate to the current location and size
                child.animate()
                    .x(currentAnim.x)
                    .y(currentAnim.y)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction {
                        // Removing the entry when the animation ends means a later animateLayout
                        // without a fresh saveLayout treats this tile as new.
                        positions.remove(tag.id)
                    }
                    .start()
            }
        }
    }

    private fun captureLayout(group: ViewGroup, positions: MutableMap<Int, AnimValues>) {
        for (child in group.children) {
            val tag = child.tag
            if (tag !is VideoGridAdapter.Identifiable || child.measuredHeight <= 0 || child.measuredWidth <= 0) {
                if (child is ViewGroup) captureLayout(child, positions)
                continue
            }

            positions[tag.id] = AnimValues(
                x = child.x,
                y = child.y,
                w = child.measuredWidth.toFloat(),
                h = child.measuredHeight.toFloat()
            )
            positions[tag.id] = snapshotView(child)
        }
    }

    private fun snapshotView(view: View) = AnimValues(
        x = view.left.toFloat(),
        y = view.top.toFloat(),
        w = view.measuredWidth.toFloat(),
        h = view.measuredHeight.toFloat()
    )
}
