/*
 * Does the same job as the grid holder but for list rows. Only the text view, which is used here
 * as an image view, gets the icon, visibility and state flags. Clicks are taken on the row root.
 */
package app.meeting.media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemMediaButtonBinding
import net.serverdata.newmeeting.R
import option.MediaOption

class ListButtonViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(inflate(parent)) {
    companion object {
        const val viewType = 0
        private fun inflate(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context).inflate(R.layout.list_item_media_button, parent, false)
        }
    }
    private val binding = ListItemMediaButtonBinding.bind(this.itemView)
    fun bind(option: MediaOption?, listener: MediaButtonAdapter.ButtonClickListener) {
        val root = this.binding.text
        // Visibility is set before the null check, so a null option also leaves the view hidden;
        // only an explicit isVisible of true shows it.
        root.isVisible = option?.isVisible == true
        option ?: return
        // The listener is set again on every bind, so a recycled row reports its current option.
        this.binding.root.setOnClickListener { listener.onMediaOptionClick(option, it) }
        root.setImageResource(option.icon)
        root.isEnabled = option.isEnabled
        root.isSelected = option.isTurnedOn
        root.isActivated = option.isActivated
    }
}
