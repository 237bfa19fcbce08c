/*
 * Maps Boolean flags from LoginViewModel onto the visibility and enabled state of the login
 * screen's views. The index chosen by LoginFragment picks the flag: 0 web view, 1 email field, 2
 * password field with its forgot-password link, 3 progress hint, 4 email enabled, 5 button
 * progress, 6 back handling, 7 login panel. Branches that test the flag directly unbox it, so a
 * null value throws there.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;

public final class LoginFragment$LoginVisibilityObserver<T> implements Observer
{
    public final int index;
    public final Object fragment;

    @Override
    public final void onChanged(final Object n) {
        switch (this.index) {
            case 0: {
                final Boolean b = (Boolean) n;
                final WebView webView = (WebView) ((LoginFragment) this.fragment).findViewCached(R.id.webView);
                ViewUtils.setVisible(webView, b);
                return;
            }
            case 1: {
                final Boolean b2 = (Boolean) n;
                final TextInputLayout textInputLayout = (TextInputLayout) ((LoginFragment) this.fragment).findViewCached(R.id.emailLayout);
                int visibility;
                // 0 and 4 are View.VISIBLE and View.INVISIBLE. An invisible field keeps its space
                // in the layout, so hiding it does not move the views below.
                if (b2) {
                    visibility = 0;
                }
                else {
                    visibility = 4;
                }
                textInputLayout.setVisibility(visibility);
                return;
            }
            case 2: {
                final Boolean b3 = (Boolean) n;
                final TextInputLayout textInputLayout2 = (TextInputLayout) ((LoginFragment) this.fragment).findViewCached(R.id.passwordLayout);
                int visibility2;
                if (b3) {
                    visibility2 = 0;
                }
                else {
                    visibility2 = 4;
                }
                textInputLayout2.setVisibility(visibility2);
                final TextView textView = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.buttonForgotPassword);
                int visibility3;
                if (b3) {
                    visibility3 = 0;
                }
                else {
                    visibility3 = 4;
                }
                textView.setVisibility(visibility3);
                // Hiding the password field also empties it, so text typed earlier is not kept.
                // Showing the field moves focus into it.
                if (!b3) {
                    ((TextInputEditText) ((LoginFragment) this.fragment).findViewCached(R.id.passwordEditText)).setText("");
                    return;
                }
                final TextInputEditText textInputEditText = (TextInputEditText) ((LoginFragment) this.fragment).findViewCached(R.id.passwordEditText);
                ViewUtils.requestFocus(textInputEditText);
                return;
            }
            case 3: {
                final Boolean b4 = (Boolean) n;
                final TextView view = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.stsProgressHint);
                ViewUtils.setVisible(view, b4);
                return;
            }
            case 4: {
                final Boolean b5 = (Boolean) n;
                final TextInputEditText textInputEditText2 = (TextInputEditText) ((LoginFragment) this.fragment).findViewCached(R.id.passwordEditText);
                // The password field takes focus whatever the flag is, and only then is the email
                // layout enabled or disabled.
                textInputEditText2.requestFocus();
                final TextInputLayout textInputLayout3 = (TextInputLayout) ((LoginFragment) this.fragment).findViewCached(R.id.emailLayout);
                textInputLayout3.setEnabled(b5);
                return;
            }
            case 5: {
                final Boolean b6 = (Boolean) n;
                final Button button = (Button) ((LoginFragment) this.fragment).findViewCached(R.id.buttonNext);
                // The button and spinner swap places. While in progress, the button becomes
                // INVISIBLE (4) and the ProgressBar VISIBLE (0). Otherwise the bar becomes GONE
                // (8) and takes no space, while the button keeps its slot.
                button.setVisibility(!b6 ? 0 : 4);
                final ProgressBar progressBar = (ProgressBar) ((LoginFragment) this.fragment).findViewCached(R.id.buttonProgress);
                progressBar.setVisibility(b6 ? 0 : 8);
                return;
            }
            case 6: {
                final Boolean b7 = (Boolean) n;
                final OnBackPressedCallback backPressedCallback = LoginFragment.access$getViewModel((LoginFragment) this.fragment).getBackPressedCallback();
                // This is the callback that LoginFragment registers with the activity's back
                // dispatcher. While it is disabled, back presses go to other callbacks or to the
                // default handling.
                backPressedCallback.setEnabled(b7);
                return;
            }
            case 7: {
                final Boolean b8 = (Boolean) n;
                final View loginPanel = ((LoginFragment) this.fragment).findViewCached(R.id.loginPanel);
                ViewUtils.setVisible(loginPanel, b8);
                return;
            }
            default: {
                throw null;
            }
        }
    }

    public LoginFragment$LoginVisibilityObserver(int index, Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }
}
