/*
 * Inflates the attendee list-row layout and holds typed references to its avatar, host crown, app
 * icon, name, camera, progress, microphone, raised-hand and screen-share views. Callers build it
 * with inflate, which looks up each required child by id in a fixed order. It returns a binding
 * only when every child is present; otherwise it throws and names the first id that was not found.
 * getRoot and getRootLayout return the same ConstraintLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class AttendeeItemBinding implements ViewBinding {
    /**
     * Private; callers reach it through getRoot or getRootLayout, which return this same instance.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView attendeeAvatar;

    @NonNull
    public final ImageView hostCrown;

    @NonNull
    public final ImageView mobileAppIcon;

    @NonNull
    public final TextView attendeeName;

    @NonNull
    public final ImageView cameraIndicator;

    @NonNull
    public final ProgressBar joinProgress;

    @NonNull
    public final ImageButton microphoneButton;

    @NonNull
    public final ImageView raisedHandButton;

    @NonNull
    public final ImageView screenShareIndicator;

    /**
     * Private, so instances come only from inflate, after every reference has been checked for
     * null.
     */
    private AttendeeItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView attendeeAvatar, @NonNull ImageView hostCrown,
            @NonNull ImageView mobileAppIcon, @NonNull TextView attendeeName,
            @NonNull ImageView cameraIndicator, @NonNull ProgressBar joinProgress,
            @NonNull ImageButton microphoneButton, @NonNull ImageView raisedHandButton,
            @NonNull ImageView screenShareIndicator) {
        this.rootView = rootView;
        this.attendeeAvatar = attendeeAvatar;
        this.hostCrown = hostCrown;
        this.mobileAppIcon = mobileAppIcon;
        this.attendeeName = attendeeName;
        this.cameraIndicator = cameraIndicator;
        this.joinProgress = joinProgress;
        this.microphoneButton = microphoneButton;
        this.raisedHandButton = raisedHandButton;
        this.screenShareIndicator = screenShareIndicator;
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
    public static AttendeeItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        // Passing parent with attachToRoot false lets the inflater use the parent's layout params
        // for the root while leaving attachment to the caller, as a RecyclerView adapter requires;
        // parent may be null.
        View rootView = inflater.inflate(R.layout.list_item_attendee, parent, false);
        int id;
        // id always holds the id being looked up, so a break out of this labelled block lets the
        // throw below report exactly that view; with two views missing, only the first in lookup
        // order is named.
        missingId: {
            id = R.id.attendeeAvatar;
            // findChildViewById returns null when no descendant has this id; its generic result is
            // cast to the declared type, so a view of another class under this id throws
            // ClassCastException.
            ImageView attendeeAvatar = ViewBindings.findChildViewById(rootView, id);
            if (attendeeAvatar == null) {
                break missingId;
            }

            id = R.id.attendeeHostCrown;
            ImageView hostCrown = ViewBindings.findChildViewById(rootView, id);
            if (hostCrown == null) {
                break missingId;
            }

            id = R.id.attendeeMobileAppIcon;
            ImageView mobileAppIcon = ViewBindings.findChildViewById(rootView, id);
            if (mobileAppIcon == null) {
                break missingId;
            }

            id = R.id.attendeeName;
            TextView attendeeName = ViewBindings.findChildViewById(rootView, id);
            if (attendeeName == null) {
                break missingId;
            }

            id = R.id.cameraIndicator;
            ImageView cameraIndicator = ViewBindings.findChildViewById(rootView, id);
            if (cameraIndicator == null) {
                break missingId;
            }

            // Both barriers are looked up only so that their absence fails inflation; they are not
            // stored in the binding.
            id = R.id.endIconsBarrier;
            Barrier endIconsBarrier = ViewBindings.findChildViewById(rootView, id);
            if (endIconsBarrier == null) {
                break missingId;
            }

            id = R.id.joinProgress;
            ProgressBar joinProgress = ViewBindings.findChildViewById(rootView, id);
            if (joinProgress == null) {
                break missingId;
            }

            id = R.id.micAndProgressBarrier;
            Barrier micAndProgressBarrier = ViewBindings.findChildViewById(rootView, id);
            if (micAndProgressBarrier == null) {
                break missingId;
            }

            id = R.id.microphoneButton;
            ImageButton microphoneButton = ViewBindings.findChildViewById(rootView, id);
            if (microphoneButton == null) {
                break missingId;
            }

            id = R.id.raisedHandButton;
            ImageView raisedHandButton = ViewBindings.findChildViewById(rootView, id);
            if (raisedHandButton == null) {
                break missingId;
            }

            id = R.id.screenShareIndicator;
            ImageView screenShareIndicator = ViewBindings.findChildViewById(rootView, id);
            if (screenShareIndicator == null) {
                break missingId;
            }

            // The root cast assumes the layout's top element is a ConstraintLayout; any other root
            // type throws ClassCastException here.
            return new AttendeeItemBinding((ConstraintLayout) rootView, attendeeAvatar, hostCrown,
                    mobileAppIcon, attendeeName, cameraIndicator, joinProgress, microphoneButton,
                    raisedHandButton, screenShareIndicator);
        }
        // Reached only by a break; getResourceName turns the numeric id into its package:type/name
        // form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
