/*
 * Inflates the driving-mode screen and exposes the switch-device text, the tap hint and the
 * microphone toggle, which is a DrivingButton. inflate requires six ids, including an audio icon,
 * a camera-state hint and a mode label that are only checked and not kept. It throws naming the
 * first id that is absent. Once built, the binding does not change, and getRoot and getRootLayout
 * return the same ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.driving.view.DrivingButton;

public final class DrivingFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView switchDeviceButton;

    @NonNull
    public final TextView tapHint;

    @NonNull
    public final DrivingButton toggleMicButton;

    /**
     * Private; only inflate constructs it, after all six lookups succeed.
     */
    private DrivingFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView switchDeviceButton, @NonNull TextView tapHint, @NonNull DrivingButton toggleMicButton) {
        this.rootView = rootView;
        this.switchDeviceButton = switchDeviceButton;
        this.tapHint = tapHint;
        this.toggleMicButton = toggleMicButton;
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
    public static DrivingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach the returned root view itself.
        View rootView = inflater.inflate(R.layout.fragment_driving, null, false);
        int id;
        missingId: {
            // These first three lookups only gate construction: a missing audio icon, camera-state
            // hint or mode label still aborts inflate.
            id = R.id.audioIcon;
            ImageView audioIcon = ViewBindings.findChildViewById(rootView, id);
            if (audioIcon == null) {
                break missingId;
            }

            id = R.id.cameraStateHint;
            TextView cameraStateHint = ViewBindings.findChildViewById(rootView, id);
            if (cameraStateHint == null) {
                break missingId;
            }

            id = R.id.modeLabel;
            TextView modeLabel = ViewBindings.findChildViewById(rootView, id);
            if (modeLabel == null) {
                break missingId;
            }

            id = R.id.switchDeviceButton;
            TextView switchDeviceButton = ViewBindings.findChildViewById(rootView, id);
            if (switchDeviceButton == null) {
                break missingId;
            }

            id = R.id.tapHint;
            TextView tapHint = ViewBindings.findChildViewById(rootView, id);
            if (tapHint == null) {
                break missingId;
            }

            id = R.id.toggleMicButton;
            // The generic lookup is cast to DrivingButton, so a view of another class under
            // toggleMicButton throws ClassCastException.
            DrivingButton toggleMicButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleMicButton == null) {
                break missingId;
            }

            return new DrivingFragmentBinding((ConstraintLayout) rootView, switchDeviceButton,
                    tapHint, toggleMicButton);
        }
        // id still holds whichever lookup failed, because every break comes right after its own
        // assignment.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
