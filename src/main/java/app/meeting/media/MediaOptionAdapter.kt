/*
 * Shows a fixed list of GridOption rows. Each row is bound by MediaOptionViewHolder, which reports
 * clicks on enabled rows to OptionClickListener. The adapter has no method to replace the list
 * after construction.
 */
package app.meeting.media

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemMediaOptionBinding
import net.serverdata.newmeeting.R
import option.GridOption

class MediaOptionAdapter(
    private val listener: OptionClickListener,
    private val options: List<GridOption>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Stable ids have to be turned on before the adapter is attached; the ids come from
        // getItemId.
        setHasStableIds(true)
    }

    /**
     * The id is the option's hashCode widened to Long, so options with equal hash codes share an
     * id; a position past the list gives 0.
     */
    override fun getItemId(position: Int): Long = options.getOrNull(position)?.hashCode()?.toLong() ?: 0L

    /**
     * Holders of any other type are skipped; out-of-range positions bind null, which the holder
     * ignores.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? MediaOptionViewHolder)?.bind(options.getOrNull(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_media_option, parent, false)
        // The row is inflated from list_item_media_option and bound through ListItemMediaOptionBinding, so
        // that layout has to hold the views the binding expects.
        return MediaOptionViewHolder(ListItemMediaOptionBinding.bind(view), listener)
    }

    override fun getItemCount(): Int = options.size

    interface OptionClickListener {
        fun onMediaOptionClick(option: GridOption)
    }
}
