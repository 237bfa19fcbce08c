/*
 * Inflates the join-request row layout and exposes its accept and decline controls, avatar, email
 * and name views. inflate checks each required id in turn and returns a binding only when all five
 * are found; otherwise it throws naming the first missing id.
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

public final class AttendeeJoinRequestItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as plain View, so any view class under this id is accepted, and callers get only View
     * methods such as click listeners.
     */
    @NonNull
    public final View accept;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final View decline;

    @NonNull
    public final TextView email;

    @NonNull
    public final TextView name;

    private AttendeeJoinRequestItemBinding(@NonNull ConstraintLayout rootView, @NonNull View accept,
            @NonNull ImageView avatar, @NonNull View decline, @NonNull TextView email,
            @NonNull TextView name) {
        this.rootView = rootView;
        this.accept = accept;
        this.avatar = avatar;
        this.decline = decline;
        this.email = email;
        this.name = name;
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
    public static AttendeeJoinRequestItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // parent supplies layout params for the root, while attachToRoot false leaves adding the
        // row to the caller; parent may be null.
        View rootView = inflater.inflate(R.layout.list_item_attendee_join_request, parent, false);
        int id;
        // A null lookup breaks out of this block with id still set to the failed id, skipping the
        // return and reaching the throw.
        missingId: {
            id = R.id.accept;
            View accept = ViewBindings.findChildViewById(rootView, id);
            if (accept == null) {
                break missingId;
            }

            id = R.id.avatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.decline;
            View decline = ViewBindings.findChildViewById(rootView, id);
            if (decline == null) {
                break missingId;
            }

            id = R.id.email;
            TextView email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // The separator is not required, so its absence is not checked
            TextView nameSeparator = ViewBindings.findChildViewById(rootView,
                    R.id.nameSeparator);

            // Casting the root requires the layout's top element to be a ConstraintLayout, or
            // ClassCastException is thrown.
            return new AttendeeJoinRequestItemBinding((ConstraintLayout) rootView, accept, avatar,
                    decline, email, name);
        }
        // Example: a missing email view yields the resource name of R.id.email appended to the
        // fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
