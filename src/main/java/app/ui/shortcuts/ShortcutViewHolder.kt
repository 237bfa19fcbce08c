/*
 * Shows one shortcut string and passes taps on its row to the listener.
 */
package app.ui.shortcuts

import androidx.recyclerview.widget.RecyclerView
import binding.ShortcutItemBinding

class ShortcutViewHolder(
    private val binding: ShortcutItemBinding,
    private val listener: OnShortcutSelectedListener
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Sets the click listener on every bind, replacing the previous one, so a recycled row reports
     * the string it currently shows.
     */
    fun bind(
        text: String
    ) {
        binding.text.text = text
        binding.root.setOnClickListener {
            onShortcutClicked(shortcut = text)
        }
    }

    internal fun onShortcutClicked(
        shortcut: String
    ) {
        listener.onShortcutSelected(shortcut)
    }

    interface OnShortcutSelectedListener {
        fun onShortcutSelected(
            shortcut: String
        )
    }
}
