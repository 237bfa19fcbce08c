/*
 * Inflates the fragment_send_feedback layout and checks eight required child views in a fixed
 * order. It keeps three of them: a description EditText, a ChipGroup and a hint TextView. The
 * first id whose lookup returns null ends inflate with a NullPointerException naming it, so every
 * field of a returned binding is set.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import net.serverdata.newmeeting.R;

public final class FragmentSendFeedbackBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText descriptionEditText;
    public final ChipGroup feedbackTypeChipGroup;
    public final TextView feedbackTypeHint;

    private FragmentSendFeedbackBinding(LinearLayout rootView, EditText descriptionEditText, ChipGroup feedbackTypeChipGroup, TextView feedbackTypeHint) {
        this.rootView = rootView;
        this.descriptionEditText = descriptionEditText;
        this.feedbackTypeChipGroup = feedbackTypeChipGroup;
        this.feedbackTypeHint = feedbackTypeHint;
    }

    public static FragmentSendFeedbackBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_send_feedback, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.descriptionEditText;
        EditText descriptionEditText = (EditText) ViewBindings.findChildViewById(root, id);
        if (descriptionEditText != null) {
            id = R.id.emailEditText;
            // emailEditText is required, but unlike descriptionEditText no field holds it, so this
            // binding gives callers no reference to it.
            if (((EditText) ViewBindings.findChildViewById(root, id)) != null) {
                id = R.id.feedbackTypeChipGroup;
                ChipGroup feedbackTypeChipGroup = (ChipGroup) ViewBindings.findChildViewById(root, id);
                if (feedbackTypeChipGroup != null) {
                    id = R.id.feedbackTypeHint;
                    TextView feedbackTypeHint = (TextView) ViewBindings.findChildViewById(root, id);
                    if (feedbackTypeHint != null) {
                        id = R.id.fromTitle;
                        // fromTitle is a presence-only check as well.
                        if (((TextView) ViewBindings.findChildViewById(root, id)) != null) {
                            id = R.id.ideaChip;
                            // The ideaChip, otherChip and problemChip Chips are each checked only
                            // for existence, and this binding gives no direct reference to any of
                            // them.
                            if (((Chip) ViewBindings.findChildViewById(root, id)) != null) {
                                id = R.id.otherChip;
                                if (((Chip) ViewBindings.findChildViewById(root, id)) != null) {
                                    id = R.id.problemChip;
                                    if (((Chip) ViewBindings.findChildViewById(root, id)) != null) {
                                        // The root is cast to LinearLayout only after all eight
                                        // checks pass.
                                        return new FragmentSendFeedbackBinding((LinearLayout) root, descriptionEditText, feedbackTypeChipGroup, feedbackTypeHint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the layout has every view except otherChip, the lookups pass through
        // ideaChip, id becomes the otherChip id, and its check fails. The message then names
        // otherChip, and problemChip is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
