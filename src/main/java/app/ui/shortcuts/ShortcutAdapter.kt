/*
 * Shows up to five shortcut strings that contain the current filter text, and reports through
 * emptyState when there is nothing useful to suggest. setItems and setFilterText each store their
 * input and rerun the filter, which hands the result to an AsyncListDiffer. The differ works out
 * the changes, and its list listener then sets emptyState from the list actually being shown.
 */
package app.ui.shortcuts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import binding.ShortcutItemBinding

class ShortcutAdapter(
    private val shortcutListener: ShortcutViewHolder.OnShortcutSelectedListener
) : RecyclerView.Adapter<ShortcutViewHolder>() {

    val emptyState = MutableLiveData(false)
    private var allItems: Collection<String> = emptyList()
    /**
     * Empty means no filtering; any other value is matched as a case-sensitive substring.
     */
    private var filterText: String = ""
    private val differ = AsyncListDiffer(this, ShortcutDiffCallback())

    init {
        differ.addListListener(::onCurrentListChanged)
        setHasStableIds(true)
    }

    private fun onCurrentListChanged(
        previousList: List<String>,
        currentList: List<String>
    ) {
        // True when nothing matches, or when the only match equals the filter exactly. For
        // example, items "abc" and "abd" with filter "abc" leave only "abc", which adds nothing to
        // what was typed.
        emptyState.value = currentList.isEmpty() || currentList.size == 1 && currentList.first() == filterText
    }

    private fun applyFilter() {
        val filteredAndOptimizedList = when {
            filterText.isEmpty() -> allItems.toList()

            else -> allItems.filter {
                it.contains(filterText)
            }
        }
        // The cap applies after filtering, so the first five matches in allItems' iteration order
        // are kept.
        differ.submitList(
            filteredAndOptimizedList.take(5)
        )
    }

    fun setFilterText(
        filterText: String
    ) {
        this.filterText = filterText
        applyFilter()
    }

    fun setItems(
        items: Collection<String>
    ) {
        this.allItems = items
        applyFilter()
    }

    override fun onBindViewHolder(
        holder: ShortcutViewHolder,
        position: Int
    ) {
        // getOrNull together with orEmpty binds an empty string instead of throwing if position is
        // outside the current list.
        val shortcut = differ.currentList.getOrNull(
            index = position
        )
        holder.bind(
            text = shortcut.orEmpty()
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ShortcutViewHolder {

        return ShortcutViewHolder(
            binding = ShortcutItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent
            ),
            listener = shortcutListener
        )
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Stable ids are each string's hashCode, or 0 for an out-of-range position, so equal strings
     * share an id.
     */
    override fun getItemId(position: Int): Long {
        return differ.currentList.getOrNull(
            index = position
        )?.hashCode()?.toLong() ?: 0L
    }

    private class ShortcutDiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }
    }
}
