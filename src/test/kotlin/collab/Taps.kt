/*
 * Taps views and list rows as a user would, and refuses any target a user could not see. Both
 * helpers run the main looper first, check the target with shownToAUser, and only then click.
 */
package collab

import android.graphics.Rect
import android.view.View
import android.widget.AbsListView

/**
 * A user's tap on this control: the screen is laid out first, and only a control that is shown, with a
 * size a finger can hit and some part inside its window, is tapped; anything else fails the test.
 */
fun View.tap(): Boolean {
    idleMain()
    // The name is used only in the failure message: the resource entry name if the id resolves,
    // the raw id number if it does not, and the class name if the view has no id.
    val name = if (id != View.NO_ID) runCatching { resources.getResourceEntryName(id) }.getOrDefault("$id") else javaClass.simpleName
    check(shownToAUser()) { "#$name is not shown to a user (${width}x$height, shown: $isShown)" }
    // Returns what performClick returns, which is whether a click listener ran.
    return performClick()
}

/** A user's tap on the row at [position] of a list (a ListView, as an alert dialog's choices): as [tap], only a row shown to a user. */
fun AbsListView.tapItem(position: Int): Boolean {
    idleMain()
    // Rows are the list's children, so the position is counted from the first visible row; a row
    // scrolled out of view gives null, and the check below fails.
    val row = getChildAt(position - firstVisiblePosition)
    check(row.shownToAUser()) { "row $position is not shown to a user (${row?.width}x${row?.height})" }
    // Goes through the list's item click, so its OnItemClickListener gets the position and the
    // adapter's item id, as a real tap would give them.
    return performItemClick(row, position, adapter.getItemId(position))
}

/** Whether a user sees this view: shown, with a size a finger can hit and some part inside its window. */
private fun View?.shownToAUser() = this != null && isShown && width > 0 && height > 0 && getGlobalVisibleRect(Rect())
