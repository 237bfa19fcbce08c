/*
 * Inflates a key-entry screen layout and exposes its scroll area, input area, key error text, key
 * EditText, leave-meeting text and an ActionButton submit control. inflate checks seven ids in
 * order. It stores six of them and only requires the icon, and it throws with the name of the
 * first id that is not found. All references are final, so the same views are returned for the
 * binding's whole life.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.ActionButton;

public final class EndToEndAttendeeFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ScrollView infoScrollView;

    @NonNull
    public final LinearLayout inputArea;

    @NonNull
    public final TextView inputKeyError;

    /**
     * Bound from the id keyInputEditText, not keyInput; renaming either side means updating the
     * lookup in inflate.
     */
    @NonNull
    public final EditText keyInput;

    @NonNull
    public final TextView leaveMeeting;

    /**
     * Found under the id submitBtn; the field name and the id differ, so both must be kept in
     * step.
     */
    @NonNull
    public final ActionButton submitButton;

    private EndToEndAttendeeFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull ScrollView infoScrollView, @NonNull LinearLayout inputArea,
            @NonNull TextView inputKeyError, @NonNull EditText keyInput,
            @NonNull TextView leaveMeeting, @NonNull ActionButton submitButton) {
        this.rootView = rootView;
        this.infoScrollView = infoScrollView;
        this.inputArea = inputArea;
        this.inputKeyError = inputKeyError;
        this.keyInput = keyInput;
        this.leaveMeeting = leaveMeeting;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EndToEndAttendeeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied against a parent
        // and the caller attaches the root.
        View rootView = inflater.inflate(R.layout.fragment_end_to_end_attendee, null, false);
        int id;
        missingId: {
            // The icon is only checked for presence; a layout without it fails here before any
            // stored view is looked up.
            id = R.id.endToEndAttendeeIcon;
            ImageView endToEndAttendeeIcon = ViewBindings.findChildViewById(rootView, id);
            if (endToEndAttendeeIcon == null) {
                break missingId;
            }

            id = R.id.infoScrollView;
            ScrollView infoScrollView = ViewBindings.findChildViewById(rootView, id);
            if (infoScrollView == null) {
                break missingId;
            }

            id = R.id.inputArea;
            LinearLayout inputArea = ViewBindings.findChildViewById(rootView, id);
            if (inputArea == null) {
                break missingId;
            }

            id = R.id.inputKeyError;
            TextView inputKeyError = ViewBindings.findChildViewById(rootView, id);
            if (inputKeyError == null) {
                break missingId;
            }

            // This lookup by keyInputEditText feeds the keyInput field; an EditText subclass also
            // satisfies the cast.
            id = R.id.keyInputEditText;
            EditText keyInput = ViewBindings.findChildViewById(rootView, id);
            if (keyInput == null) {
                break missingId;
            }

            id = R.id.leaveMeeting;
            TextView leaveMeeting = ViewBindings.findChildViewById(rootView, id);
            if (leaveMeeting == null) {
                break missingId;
            }

            id = R.id.submitBtn;
            ActionButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // Reached only when all seven lookups returned non-null; the root must be a
            // ConstraintLayout or the cast throws.
            return new EndToEndAttendeeFragmentBinding((ConstraintLayout) rootView, infoScrollView,
                    inputArea, inputKeyError, keyInput, leaveMeeting, submitButton);
        }
        // Reached only through a break, with id equal to the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
