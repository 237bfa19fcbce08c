/*
 * Applies one-shot messages from LoginViewModel to the login screen: a URL for the web view, error
 * text for the email and password fields, a toast and a dialog. Each value arrives as an Event
 * whose text is read with getData. The index set by LoginFragment at construction picks the
 * branch: 0 web URL, 1 email error, 2 password error, 3 toast, 4 dialog. Views come from the
 * fragment's findViewCached, so they belong to the current layout.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.webkit.WebView;

import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.text.StringsKt;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.Event;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;
import net.evvotec.anymeeting.ui.widgets.dialogs.MessageDialogFragment;

public final class LoginFragment$LoginStateObserver<T> implements Observer
{
    public final int index;
    public final Object fragment;

    @Override
    public final void onChanged(final Object n) {
        switch (this.index) {
            case 0: {
                final Event event = (Event) n;
                final String s = (String) event.getData();
                if (s != null) {
                    final WebView webView = (WebView) ((LoginFragment) this.fragment).findViewCached(R.id.webView);
                    // A blank URL is still passed to loadUrl, but it skips setupWebView, the step
                    // that turns on JavaScript and installs the view model's client.
                    if (!StringsKt.isBlank(s)) {
                        LoginFragment.access$setupWebView((LoginFragment) this.fragment);
                    }
                    webView.loadUrl(s);
                }
                return;
            }
            case 1: {
                final Event event = (Event) n;
                // s stays null unless the event carries text, so a null event or null data passes
                // null to Q. When text is present, the email field takes focus first.
                String s = null;
                final TextInputLayout textInputLayout = (TextInputLayout) ((LoginFragment) this.fragment).findViewCached(R.id.emailLayout);
                if (event != null) {
                    final String s2 = (String) event.getData();
                    if (s2 != null) {
                        final TextInputEditText textInputEditText = (TextInputEditText) ((LoginFragment) this.fragment).findViewCached(R.id.emailEditText);
                        ViewUtils.requestFocus(textInputEditText);
                        s = s2;
                    }
                }
                textInputLayout.Q(s);
                return;
            }
            case 2: {
                final Event event = (Event) n;
                // Same pattern as the email branch, applied to the password layout and its field.
                String s = null;
                final TextInputLayout textInputLayout2 = (TextInputLayout) ((LoginFragment) this.fragment).findViewCached(R.id.passwordLayout);
                if (event != null) {
                    final String s3 = (String) event.getData();
                    if (s3 != null) {
                        final TextInputEditText textInputEditText2 = (TextInputEditText) ((LoginFragment) this.fragment).findViewCached(R.id.passwordEditText);
                        ViewUtils.requestFocus(textInputEditText2);
                        s = s3;
                    }
                }
                textInputLayout2.Q(s);
                return;
            }
            case 3: {
                final Event event = (Event) n;
                if (event != null) {
                    final String s = (String) event.getData();
                    if (s != null) {
                        // A fragment without a host has no context, so the toast is skipped.
                        final Context context = ((LoginFragment) this.fragment).getContext();
                        if (context != null) {
                            ViewUtils.showToast(context, s);
                        }
                    }
                }
                return;
            }
            case 4: {
                final Event event = (Event) n;
                if (event != null) {
                    final String s = (String) event.getData();
                    if (s != null) {
                        final Context context2 = ((LoginFragment) this.fragment).getContext();
                        if (context2 != null) {
                            final Context applicationContext = context2.getApplicationContext();
                            if (applicationContext != null) {
                                // The message text and R.string.ok go to the factory, and the
                                // other arguments are left null. The dialog is built with the
                                // application context and shown through the parent fragment
                                // manager under the tag DIALOG_TAG.
                                MessageDialogFragment.Companion.newInstance$default(MessageDialogFragment.Companion, applicationContext, null, s, null, null, null, null, R.string.ok, null, null, null, null, 3962).show(((LoginFragment) this.fragment).getParentFragmentManager(), "DIALOG_TAG");
                            }
                        }
                    }
                }
                return;
            }
            default: {
                throw null;
            }
        }
    }

    public LoginFragment$LoginStateObserver(int index, Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }
}
