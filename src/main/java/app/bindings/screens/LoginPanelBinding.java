/*
 * Binds the sign-in panel's views from a root that is already inflated and exposes them as final
 * fields; nothing is inflated here. bind looks up twelve ids in a fixed order and passes the views
 * it finds, by position, to the private constructor, so the order of the id array and the order of
 * the constructor arguments are tied together.
 */
package app.bindings.screens;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import net.serverdata.newmeeting.R;

/**
 * Binding for the sign-in panel included in the login screen: title and subtitles, the e-mail and
 * password fields, the next button with its progress, the two-step progress hint and the
 * forgot-password and register links.
 */
public final class LoginPanelBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final View buttonProgress;
    public final EditText emailEditText;
    public final TextInputLayout emailLayout;
    public final TextView forgotPasswordView;
    public final Button nextButton;
    public final EditText passwordEditText;
    public final TextInputLayout passwordLayout;
    public final TextView registerView;
    public final View stsProgressHint;
    public final TextView subtitleText;
    public final TextView subtitleText2;
    public final TextView titleText;

    private LoginPanelBinding(LinearLayout rootView, View buttonProgress, EditText emailEditText, TextInputLayout emailLayout, TextView forgotPasswordView, Button nextButton, EditText passwordEditText, TextInputLayout passwordLayout, TextView registerView, View stsProgressHint, TextView subtitleText, TextView subtitleText2, TextView titleText) {
        this.rootView = rootView;
        this.buttonProgress = buttonProgress;
        this.emailEditText = emailEditText;
        this.emailLayout = emailLayout;
        this.forgotPasswordView = forgotPasswordView;
        this.nextButton = nextButton;
        this.passwordEditText = passwordEditText;
        this.passwordLayout = passwordLayout;
        this.registerView = registerView;
        this.stsProgressHint = stsProgressHint;
        this.subtitleText = subtitleText;
        this.subtitleText2 = subtitleText2;
        this.titleText = titleText;
    }

    public static LoginPanelBinding bind(View root) {
        // ids[i] fills views[i], and the constructor call reads the views back by index; for
        // example, index 4 is nextButton and is cast to Button. Inserting an id therefore means
        // shifting every later index in that call too, or a cast fails or a field receives the
        // wrong view.
        int[] ids = {R.id.buttonProgress, R.id.emailEditText, R.id.emailLayout, R.id.forgotPasswordView,
                R.id.nextButton, R.id.passwordEditText, R.id.passwordLayout, R.id.registerView,
                R.id.stsProgressHint, R.id.subtitleText, R.id.subtitleText2, R.id.titleText};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The lookup searches only below root, so root's own id is never matched here. The
            // first id that is not found stops the loop, and the message carries that id's
            // resource name.
            views[i] = ViewBindings.findChildViewById(root, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
            }
        }
        // root must be a LinearLayout or this cast throws ClassCastException. buttonProgress and
        // stsProgressHint stay plain View, so any view type is accepted for them.
        return new LoginPanelBinding((LinearLayout) root, views[0], (EditText) views[1], (TextInputLayout) views[2],
                (TextView) views[3], (Button) views[4], (EditText) views[5], (TextInputLayout) views[6],
                (TextView) views[7], views[8], (TextView) views[9], (TextView) views[10], (TextView) views[11]);
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
