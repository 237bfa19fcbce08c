/*
 * View binding for the consent screen layout. inflate builds the view tree, looks up ten child
 * views by id in a fixed order, and throws with the missing id's resource name if any is absent.
 * Only the root, the accept button, the two description texts and the switch are kept. The
 * barrier, guidelines, logo and title are only checked for presence. getRoot and getRootLayout
 * return the same ConstraintLayout.
 */
package app.ui.consent;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;

public final class RequestConsentBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final Button acceptButton;
    public final TextView agreementDescription;
    public final SwitchCompat agreementSwitch;
    public final TextView descriptionText;

    private RequestConsentBinding(ConstraintLayout rootLayout, Button acceptButton,
                                  TextView agreementDescription, SwitchCompat agreementSwitch,
                                  TextView descriptionText) {
        this.rootLayout = rootLayout;
        this.acceptButton = acceptButton;
        this.agreementDescription = agreementDescription;
        this.agreementSwitch = agreementSwitch;
        this.descriptionText = descriptionText;
    }

    public static RequestConsentBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no parent layout params and the caller must
        // attach it; the root is later cast to ConstraintLayout.
        View view = inflater.inflate(R.layout.activity_request_consent, null, false);

        // viewId always holds the id currently being checked, so after a failed lookup it names
        // the missing view for the error message.
        int viewId = R.id.agreement_accept_button;

        // findChildViewById searches the inflated tree, and a null result skips the rest of the
        // chain down to the throw.
        Button acceptButton = (Button)ViewBindings.findChildViewById(view, viewId);
        if (acceptButton != null) {
            viewId = R.id.agreement_bottom_barrier;

            // Presence-only check: the barrier must exist, though no reference to it is kept.
            if (((Barrier)ViewBindings.findChildViewById(view, viewId)) != null) {
                viewId = R.id.agreement_description;

                TextView agreementDescription = (TextView)ViewBindings.findChildViewById(view, viewId);
                if (agreementDescription != null) {
                    viewId = R.id.agreement_switch;

                    SwitchCompat agreementSwitch = (SwitchCompat)ViewBindings.findChildViewById(view, viewId);
                    if (agreementSwitch != null) {
                        viewId = R.id.description;

                        TextView descriptionText = (TextView)ViewBindings.findChildViewById(view, viewId);
                        if (descriptionText != null) {
                            viewId = R.id.end_guideline;

                            if (((Guideline)ViewBindings.findChildViewById(view, viewId)) != null) {
                                viewId = R.id.logo;

                                if (((ImageView)ViewBindings.findChildViewById(view, viewId)) != null) {
                                    viewId = R.id.start_guideline;

                                    if (((Guideline)ViewBindings.findChildViewById(view, viewId)) != null) {
                                        viewId = R.id.title;

                                        if (((TextView)ViewBindings.findChildViewById(view, viewId)) != null) {
                                            viewId = R.id.top_guideline;

                                            if (((Guideline)ViewBindings.findChildViewById(view, viewId)) != null) {
                                                return new RequestConsentBinding(
                                                        (ConstraintLayout)view,
                                                        acceptButton,
                                                        agreementDescription,
                                                        agreementSwitch,
                                                        descriptionText
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // If the switch is absent, viewId is still R.id.agreement_switch, so the message ends with
        // that id's full resource name.
        String resourceName = view.getResources().getResourceName(viewId);
        // A NullPointerException reports the layout mismatch instead of returning a partial
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Same object as getRoot, typed as ConstraintLayout.
     */
    public final ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
