/*
 * An arrow popup that lists grid options. It acts as their click listener, forwarding each click
 * to the given listener and then closing itself.
 */
package meeting.popup

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.meeting.media.MediaOptionAdapter
import net.serverdata.newmeeting.R
import option.GridOption

class MediaOptionsDialog(
        context: Context,
        list: List<GridOption>,
        private val listener: MediaOptionAdapter.OptionClickListener
) : ArrowPopup(context, R.layout.dialog_grid_options_content), MediaOptionAdapter.OptionClickListener {

    init {
        contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
                .setAdapter(MediaOptionAdapter(this, list))
    }

    /**
     * Forwarding comes before dismiss, so the listener runs while the popup is still showing.
     */
    override fun onMediaOptionClick(option: GridOption) {
        listener.onMediaOptionClick(option)
        dismiss()
    }
}
