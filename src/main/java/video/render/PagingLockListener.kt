/*
 * One callback carries the paging lock and the lockedHor flag together.
 */
package video.render

/**
 * Told when zooming or panning a shared screen locks or frees the swiping between meeting pages.
 */
interface PagingLockListener {
    fun onPagingLockChanged(pagingLocked: Boolean, lockedHor: Boolean)
}
