/*
 * An arrow popup whose list view shows the given MediaButtonAdapter's items, placed the same way
 * as any ArrowPopup.
 */
package meeting.popup

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.meeting.media.MediaButtonAdapter
import net.serverdata.newmeeting.R

class ListPopup(context: Context, adapter: MediaButtonAdapter) : ArrowPopup(context, R.layout.dialog_media_options_content) {

    init {
        contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
                .setAdapter(adapter)
    }
}
