/*
 * Renders one MediaOption as a grid cell. MediaButtonAdapter creates this holder for every type
 * except LIST and calls bind on each rebind. Each bind sets the listener, flags, icon and label
 * again from the option alone, so a recycled cell keeps nothing from the previous option.
 */
package app.meeting.media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.databinding.GridItemMediaButtonBinding
import net.serverdata.newmeeting.R
import option.MediaOption

class GridButtonViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(inflate(parent)) {
    companion object {
        const val viewType = 0
        /**
         * attachToRoot is false because RecyclerView attaches item views itself.
         */
        private fun inflate(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context).inflate(R.layout.grid_item_media_button, parent, false)
        }
    }
    private val binding = GridItemMediaButtonBinding.bind(this.itemView)
    fun bind(option: MediaOption?, listener: MediaButtonAdapter.ButtonClickListener) {
        // The adapter passes null for positions past its item list; the cell is then hidden and
        // nothing else is updated.
        option ?: kotlin.run {
            this.binding.root.isVisible = false
            return
        }
        with(this.binding.root) {
            this.setOnClickListener { listener.onMediaOptionClick(option, it) }
            this.isVisible = option.isVisible
            this.isEnabled = option.isEnabled
            this.isSelected = option.isTurnedOn
            this.isActivated = option.isActivated
        }
        this.binding.icon.setImageResource(option.icon)
        // The label uses textOn only when the option is turned on and textOn is non-null;
        // otherwise it uses textOff, resolved against the root's context.
        this.binding.text.text = (option.takeIf { it.isTurnedOn }?.textOn
                ?: option.textOff).resolve(this.binding.root.context)
    }
}
