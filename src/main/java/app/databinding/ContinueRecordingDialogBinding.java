/*
 * Inflates the continue-recording dialog layout without a parent and holds its two action buttons,
 * its close icon and its image. Six children are looked up in order. The title and message views
 * must be present but are not kept, because the binding has no fields for them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class ContinueRecordingDialogBinding implements ViewBinding {
    public final Button continueRecordingButton;
    public final Button overwriteRecordingButton;
    public final ImageView recordingDialogClose;
    public final ImageView recordingImage;
    private final ConstraintLayout rootView;

    /**
     * The parameter order is continue button, overwrite button, close icon, image. The two Buttons
     * and the two ImageViews can each be swapped without a compile error.
     */
    private ContinueRecordingDialogBinding(ConstraintLayout constraintLayout, Button button, Button overwriteRecordingButton, ImageView recordingDialogClose, ImageView imageView2) {
        this.rootView = constraintLayout;
        this.continueRecordingButton = button;
        this.overwriteRecordingButton = overwriteRecordingButton;
        this.recordingDialogClose = recordingDialogClose;
        this.recordingImage = imageView2;
    }

    /**
     * With a null parent, the root's own layout_ attributes are not applied until the view is
     * placed in a container.
     */
    public static ContinueRecordingDialogBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_continue_recording, null, false);
        int i = R.id.continueRecordingButton;
        Button button = (Button) ViewBindings.findChildViewById(view, i);
        if (button != null) {
            i = R.id.overwriteRecordingButton;
            Button button2 = (Button) ViewBindings.findChildViewById(view, i);
            if (button2 != null) {
                i = R.id.recordingDialogClose;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView != null) {
                    i = R.id.recordingImage;
                    ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                    if (imageView2 != null) {
                        // These two checks only confirm that the views exist. A layout missing
                        // recordingMessage or recordingTitle makes inflate throw, even though
                        // nothing reads those views afterwards.
                        i = R.id.recordingMessage;
                        if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                            i = R.id.recordingTitle;
                            if (((TextView) ViewBindings.findChildViewById(view, i)) != null) {
                                return new ContinueRecordingDialogBinding((ConstraintLayout) view, button, button2, imageView, imageView2);
                            }
                        }
                    }
                }
            }
        }
        // When the nesting exits early, i names the missing view. For example, a layout without
        // recordingTitle yields a message ending in recordingTitle's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
