/*
 * Inflates an invited-attendee row and exposes its avatar, name and response-status views. inflate
 * looks up three ids in order and either returns a binding holding all of them or throws naming
 * the first id that was not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class InvitedAttendeeItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView responseStatus;

    /**
     * Private; inflate is the only creator, so every field is non-null once constructed.
     */
    private InvitedAttendeeItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView avatar, @NonNull TextView name, @NonNull TextView responseStatus) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.name = name;
        this.responseStatus = responseStatus;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static InvitedAttendeeItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // parent gives the root its layout params, while attachToRoot false leaves adding the row
        // to the caller, such as a RecyclerView adapter; parent may be null.
        View rootView = inflater.inflate(R.layout.list_item_invited_attendee, parent, false);
        int id;
        missingId: {
            // The ids attendeeAvatar, attendeeName and attendeeResponseStatus map to the shorter
            // field names avatar, name and responseStatus.
            id = R.id.attendeeAvatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.attendeeName;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.attendeeResponseStatus;
            TextView responseStatus = ViewBindings.findChildViewById(rootView, id);
            if (responseStatus == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; getRootLayout and getRoot then return
            // that instance.
            return new InvitedAttendeeItemBinding((ConstraintLayout) rootView, avatar, name,
                    responseStatus);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
