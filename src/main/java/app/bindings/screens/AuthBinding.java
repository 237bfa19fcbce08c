/*
 * Binds an already inflated sign-in layout to typed references for its form fields, title and
 * subtitle texts and progress views. The static bind method looks up each required child by
 * resource id in a fixed order and stops at the first one that is absent. On success it hands
 * every found view to the private constructor. On failure it throws with the resource name of that
 * first missing id. The result only holds references, so callers read its public fields and use
 * getRoot or getRootLayout to reach the container they passed in.
 */
package app.bindings.screens;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.serverdata.newmeeting.R;

/**
 * Instances come only from bind, which checks every view, so each public field is non-null once an
 * object exists.
 */
public final class AuthBinding implements ViewBinding {
    /**
     * Private, and exposed through two getters: one typed as View for the ViewBinding contract and
     * one typed as the concrete layout.
     */
    private final ConstraintLayout rootView;
    /**
     * Filled from the view whose id is buttonForgotPassword, not from an id matching this field's
     * name.
     */
    public final TextView buttonForgot;
    public final Button buttonNext;
    public final ProgressBar buttonProgress;
    public final TextView buttonRegister;
    public final TextInputEditText emailEditText;
    public final TextInputLayout emailLayout;
    public final TextInputEditText passwordEditText;
    public final TextInputLayout passwordLayout;
    public final TextView stsProgressHint;
    public final TextView subtitleText;
    public final TextView subtitleText2;
    public final TextView titleText;

    /**
     * Stores the looked-up views as given and does no lookups or checks of its own, so bind must
     * verify every view before calling it.
     */
    private AuthBinding(ConstraintLayout rootView, TextView buttonForgot, Button buttonNext,
                        ProgressBar buttonProgress, TextView buttonRegister,
                        TextInputEditText emailEditText, TextInputLayout emailLayout,
                        TextInputEditText passwordEditText, TextInputLayout passwordLayout,
                        TextView stsProgressHint, TextView subtitleText, TextView subtitleText2,
                        TextView titleText) {
        this.rootView = rootView;
        this.buttonForgot = buttonForgot;
        this.buttonNext = buttonNext;
        this.buttonProgress = buttonProgress;
        this.buttonRegister = buttonRegister;
        this.emailEditText = emailEditText;
        this.emailLayout = emailLayout;
        this.passwordEditText = passwordEditText;
        this.passwordLayout = passwordLayout;
        this.stsProgressHint = stsProgressHint;
        this.subtitleText = subtitleText;
        this.subtitleText2 = subtitleText2;
        this.titleText = titleText;
    }

    /**
     * Does not inflate anything, so root must already hold the layout's children and must itself
     * be a ConstraintLayout, or the cast on return throws ClassCastException. Each lookup uses
     * ViewBindings.findChildViewById, which returns null when no child has that id. Because the
     * ifs are nested, a later view is looked up only after every earlier one was found.
     */
    public static AuthBinding bind(View root) {
        // Holds the id of the first missing view for the error message
        int buttonForgotId = R.id.buttonForgotPassword;
        // The cast runs before the null check, so a view with the right id but the wrong class
        // raises ClassCastException rather than the missing-view error.
        TextView buttonForgot = (TextView) ViewBindings.findChildViewById(root, buttonForgotId);
        if (buttonForgot != null) {
            int buttonNextId = R.id.buttonNext;
            Button buttonNext = (Button) ViewBindings.findChildViewById(root, buttonNextId);
            if (buttonNext != null) {
                int buttonProgressId = R.id.buttonProgress;
                ProgressBar buttonProgress = (ProgressBar) ViewBindings.findChildViewById(root, buttonProgressId);
                if (buttonProgress != null) {
                    int buttonRegisterId = R.id.buttonRegister;
                    TextView buttonRegister = (TextView) ViewBindings.findChildViewById(root, buttonRegisterId);
                    if (buttonRegister != null) {
                        int emailEditTextId = R.id.emailEditText;
                        TextInputEditText emailEditText = (TextInputEditText) ViewBindings.findChildViewById(root,
                                emailEditTextId);
                        if (emailEditText != null) {
                            int emailLayoutId = R.id.emailLayout;
                            TextInputLayout emailLayout = (TextInputLayout) ViewBindings.findChildViewById(root,
                                    emailLayoutId);
                            if (emailLayout != null) {
                                int passwordEditTextId = R.id.passwordEditText;
                                TextInputEditText passwordEditText =
                                        (TextInputEditText) ViewBindings.findChildViewById(root, passwordEditTextId);
                                if (passwordEditText != null) {
                                    int passwordLayoutId = R.id.passwordLayout;
                                    TextInputLayout passwordLayout =
                                            (TextInputLayout) ViewBindings.findChildViewById(root, passwordLayoutId);
                                    if (passwordLayout != null) {
                                        int stsProgressHintId = R.id.stsProgressHint;
                                        TextView stsProgressHint =
                                                (TextView) ViewBindings.findChildViewById(root, stsProgressHintId);
                                        if (stsProgressHint != null) {
                                            // The subtitle container must be present for bind to
                                            // succeed, but it is not stored, so callers reach only
                                            // its two text views through the fields.
                                            int subtitleLayoutId = R.id.subtitleLayout;
                                            LinearLayout subtitleLayout =
                                                    (LinearLayout) ViewBindings.findChildViewById(root, subtitleLayoutId);
                                            if (subtitleLayout != null) {
                                                int subtitleTextId = R.id.subtitleText;
                                                TextView subtitleText =
                                                        (TextView) ViewBindings.findChildViewById(root, subtitleTextId);
                                                if (subtitleText != null) {
                                                    int subtitleText2Id = R.id.subtitleText2;
                                                    TextView subtitleText2 =
                                                            (TextView) ViewBindings.findChildViewById(root, subtitleText2Id);
                                                    if (subtitleText2 != null) {
                                                        int titleTextId = R.id.titleText;
                                                        TextView titleText =
                                                                (TextView) ViewBindings.findChildViewById(root, titleTextId);
                                                        if (titleText != null) {
                                                            // Reached only when all thirteen lookups succeeded;
                                                            // root itself becomes the stored root view.
                                                            return new AuthBinding((ConstraintLayout) root,
                                                                    buttonForgot, buttonNext, buttonProgress,
                                                                    buttonRegister, emailEditText, emailLayout,
                                                                    passwordEditText, passwordLayout,
                                                                    stsProgressHint, subtitleText, subtitleText2,
                                                                    titleText);
                                                        }
                                                        // Each fallback branch overwrites the variable with
                                                        // the id that failed, so only the first missing view
                                                        // is ever reported.
                                                        buttonForgotId = titleTextId;
                                                    } else {
                                                        buttonForgotId = subtitleText2Id;
                                                    }
                                                } else {
                                                    buttonForgotId = subtitleTextId;
                                                }
                                            } else {
                                                buttonForgotId = subtitleLayoutId;
                                            }
                                        } else {
                                            buttonForgotId = stsProgressHintId;
                                        }
                                    } else {
                                        buttonForgotId = passwordLayoutId;
                                    }
                                } else {
                                    buttonForgotId = passwordEditTextId;
                                }
                            } else {
                                buttonForgotId = emailLayoutId;
                            }
                        } else {
                            buttonForgotId = emailEditTextId;
                        }
                    } else {
                        // Example: if buttonForgot, buttonNext and buttonProgress are found but
                        // buttonRegister is not, control lands here, every later lookup is
                        // skipped, and the message names the buttonRegister resource.
                        buttonForgotId = buttonRegisterId;
                    }
                } else {
                    buttonForgotId = buttonProgressId;
                }
            } else {
                buttonForgotId = buttonNextId;
            }
        }
        // Every path that does not return ends here; when buttonForgot itself is missing, the
        // variable still holds its initial id. getResourceName turns the numeric id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(
                root.getResources().getResourceName(buttonForgotId)));
    }

    /**
     * Returns the same object as getRoot, typed as ConstraintLayout so callers can use its methods
     * without casting.
     */
    public final ConstraintLayout getRootLayout() {
        return rootView;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }
}
