/*
 * Inflates the attendee list screen and exposes its RecyclerView and mute-all text view. inflate
 * verifies the app bar, the list and the mute-all view in that order. It returns a binding when
 * all three exist and otherwise throws with the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class AttendeeListFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView attendeeList;

    @NonNull
    public final TextView muteAll;

    private AttendeeListFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView attendeeList, @NonNull TextView muteAll) {
        this.rootView = rootView;
        this.attendeeList = attendeeList;
        this.muteAll = muteAll;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AttendeeListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's own layout_ attributes have no parent to resolve against,
        // and the caller must attach the returned root itself.
        View rootView = inflater.inflate(R.layout.fragment_attendee_list, null, false);
        int id;
        missingId: {
            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            // The app bar view is handed to AppBarToolbarBinding.bind and the returned binding is
            // not kept, so this class exposes no app bar fields.
            AppBarToolbarBinding.bind(appbar);
            // The root is cast before the remaining lookups, so a root that is not a
            // ConstraintLayout throws ClassCastException even if later views are missing.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = R.id.attendeeList;
            RecyclerView attendeeList = ViewBindings.findChildViewById(rootView, id);
            if (attendeeList == null) {
                break missingId;
            }

            id = R.id.muteAll;
            TextView muteAll = ViewBindings.findChildViewById(rootView, id);
            if (muteAll == null) {
                break missingId;
            }

            return new AttendeeListFragmentBinding(rootLayout, attendeeList, muteAll);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
