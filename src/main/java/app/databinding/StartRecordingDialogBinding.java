/*
 * Inflates the start-recording dialog content and exposes its close image, recording image and
 * start button. inflate checks five ids in order; the message and title are required but not kept.
 * It throws naming the first missing id, and on success the binding's root is the ConstraintLayout
 * that holds these views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class StartRecordingDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ImageView recordingImage;

    @NonNull
    public final Button startRecordingButton;

    private StartRecordingDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView closeButton, @NonNull ImageView recordingImage,
            @NonNull Button startRecordingButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.recordingImage = recordingImage;
        this.startRecordingButton = startRecordingButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static StartRecordingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so whatever shows the dialog must attach the returned root
        // itself.
        View rootView = inflater.inflate(R.layout.dialog_start_recording, null, false);
        int id;
        missingId: {
            // The close control is found under recordingDialogClose but stored as closeButton;
            // keep the two in step.
            id = R.id.recordingDialogClose;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.recordingImage;
            ImageView recordingImage = ViewBindings.findChildViewById(rootView, id);
            if (recordingImage == null) {
                break missingId;
            }

            // The message and title only gate construction: if either is absent, inflate throws
            // even though neither is exposed.
            id = R.id.recordingMessage;
            TextView recordingMessage = ViewBindings.findChildViewById(rootView, id);
            if (recordingMessage == null) {
                break missingId;
            }

            id = R.id.recordingTitle;
            TextView recordingTitle = ViewBindings.findChildViewById(rootView, id);
            if (recordingTitle == null) {
                break missingId;
            }

            // The root cast sits after the title check and before the button lookup, so a root
            // that is not a ConstraintLayout fails here without reaching startRecordingButton.
            ConstraintLayout contentContainer = (ConstraintLayout) rootView;
            id = R.id.startRecordingButton;
            Button startRecordingButton = ViewBindings.findChildViewById(rootView, id);
            if (startRecordingButton == null) {
                break missingId;
            }

            return new StartRecordingDialogBinding(contentContainer, closeButton,
                    recordingImage, startRecordingButton);
        }
        // id is the failed lookup, because each break follows its own assignment.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
