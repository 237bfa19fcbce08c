/*
 * Fills one media option row from a GridOption. The checkbox shows selection, the indicator shows
 * the new-option flag, and a click listener is attached only for enabled options.
 */
package app.meeting.media

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemMediaOptionBinding
import ui.setResourceText
import option.GridOption

class MediaOptionViewHolder(
    private val binding: ListItemMediaOptionBinding,
    private val listener: MediaOptionAdapter.OptionClickListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(option: GridOption?) {
        // A null option leaves the row exactly as it was.
        option ?: return

        with(binding) {
            icon.setImageResource(option.icon)
            text.setResourceText(option.text)
            checkBox.isVisible = option.isSelected
            // The divider is hidden in every row.
            divider.isVisible = false
            newModeIndicator.isVisible = option.showNewOptionIndicator

            if (option.isEnabled) {
                root.setOnClickListener { listener.onMediaOptionClick(option) }
            }
        }

        // itemView is binding.root, so this enables or disables the whole row.
        itemView.isEnabled = option.isEnabled
    }
}
