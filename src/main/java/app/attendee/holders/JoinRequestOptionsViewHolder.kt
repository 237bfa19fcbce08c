/*
 * Renders a join request section header with an optional title and an options button that opens a
 * popup menu. The holder tracks at most one PopupMenu: showJoinRequestMenu replaces and stores it,
 * onPopupDismissed clears the reference, and bind or dismissMenu close it. Chosen menu items reach
 * the adapter's listener as item ids.
 */
package app.attendee.holders

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attendee.list.Divider
import app.databinding.AppBarToolbarBinding
import app.home.ui.RoutedClickListener
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeListAdapter

class JoinRequestOptionsViewHolder(
    private val binding: AppBarToolbarBinding,
    private val listener: AttendeeListAdapter.AttendeeActionListener
) : RecyclerView.ViewHolder(binding.root), PopupMenu.OnMenuItemClickListener {

    /**
     * Set by showJoinRequestMenu and reset to null by onPopupDismissed.
     */
    private var popupMenu: PopupMenu? = null

    fun bind(divider: Divider?) {
        if (divider == null) return
        // A header that no longer has an options button must not keep a menu open from its
        // previous bind.
        if (divider.hasOptionsButton.not()) {
            popupMenu?.dismiss()
        }
        (binding.toolbar as TextView).apply {
            // A title of 0 means no title resource: the view is hidden and setText is skipped,
            // because 0 is not a valid resource id.
            visibility = if (divider.title != 0) View.VISIBLE else View.GONE
            if (divider.title != 0) {
                setText(divider.title)
            }
        }
        binding.appBar.apply {
            visibility = if (divider.hasOptionsButton) View.VISIBLE else View.GONE
            setOnClickListener(RoutedClickListener(this@JoinRequestOptionsViewHolder, 7))
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Returns true in both branches, so every menu click counts as handled; a null item is
        // simply ignored.
        return item?.let {
            listener.onJoinMenuItemClick(item.itemId)
            true
        } ?: true
    }

    fun dismissMenu() {
        popupMenu?.dismiss()
    }

    companion object {

        @JvmStatic
        fun onPopupDismissed(holder: JoinRequestOptionsViewHolder) {
            holder.popupMenu = null
        }

        @JvmStatic
        fun showJoinRequestMenu(holder: JoinRequestOptionsViewHolder, view: View) {
            // Closes any menu still open so that only the newest popup is tracked.
            holder.popupMenu?.dismiss()
            val popup = PopupMenu(
                view.context,
                view,
                Gravity.END or Gravity.BOTTOM
            )
            popup.menuInflater.inflate(R.menu.join_request_options, popup.menu)
            popup.setOnDismissListener(PopupDismissListener(holder))
            popup.setOnMenuItemClickListener(holder)
            popup.show()
            holder.popupMenu = popup
        }
    }
}
