/*
 * Binds an already-inflated tab strip and gives typed access to its attendees, chat and notes
 * TabImageView children. bind finds the three by id in order, then casts the root to LinearLayout,
 * and throws naming the first missing id. It inflates nothing, so the caller must supply a view
 * that already contains these children.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.TabImageView;

public final class TabBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TabImageView attendees;

    @NonNull
    public final TabImageView chat;

    @NonNull
    public final TabImageView notes;

    private TabBarBinding(@NonNull LinearLayout rootView, @NonNull TabImageView attendees,
            @NonNull TabImageView chat, @NonNull TabImageView notes) {
        this.rootView = rootView;
        this.attendees = attendees;
        this.chat = chat;
        this.notes = notes;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TabBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.attendees;
            TabImageView attendees = ViewBindings.findChildViewById(rootView, id);
            if (attendees == null) {
                break missingId;
            }

            id = R.id.chat;
            TabImageView chat = ViewBindings.findChildViewById(rootView, id);
            if (chat == null) {
                break missingId;
            }

            id = R.id.notes;
            TabImageView notes = ViewBindings.findChildViewById(rootView, id);
            if (notes == null) {
                break missingId;
            }

            // The cast runs only after all three children are found, so a missing child is
            // reported before a wrong root type could throw ClassCastException.
            LinearLayout tabsContainer = (LinearLayout) rootView;
            return new TabBarBinding(tabsContainer, attendees, chat, notes);
        }
        // Uses the given view's resources to turn the failed id into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
