/*
 * Copies text values from LoginViewModel onto the login screen, with the index from LoginFragment
 * choosing the role. Index 0 sets the title, 1 the next-button label, 2 a second subtitle line,
 * and 3 reports the screen name to AnalyticsTracker. Each value is cast to String before use.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import kotlin.text.StringsKt;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;

public final class LoginFragment$LoginTextObserver<T> implements Observer
{
    public final int index;
    public final Object fragment;

    @Override
    public final void onChanged(final Object n) {
        switch (this.index) {
            case 0: {
                final String text = (String) n;
                final TextView textView = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.titleText);
                textView.setText(text);
                return;
            }
            case 1: {
                final String text2 = (String) n;
                final Button button = (Button) ((LoginFragment) this.fragment).findViewCached(R.id.buttonNext);
                button.setText(text2);
                return;
            }
            case 2: {
                final String s = (String) n;
                // A non-blank second subtitle is shown, and the first subtitle is limited to one
                // line. A blank or empty value hides the second line and sets the first back to
                // Integer.MAX_VALUE lines, so it can wrap freely.
                if (!StringsKt.isBlank(s)) {
                    final TextView textView2 = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.subtitleText2);
                    ViewUtils.setVisible(textView2, true);
                    // Repeated findViewCached calls with the same id return the view cached by the
                    // first lookup, so no new search is made.
                    final TextView textView3 = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.subtitleText2);
                    textView3.setText(s);
                    final TextView textView4 = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.subtitleText);
                    textView4.setMaxLines(1);
                }
                else {
                    final TextView textView5 = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.subtitleText2);
                    ViewUtils.setVisible(textView5, false);
                    final TextView textView6 = (TextView) ((LoginFragment) this.fragment).findViewCached(R.id.subtitleText);
                    textView6.setMaxLines(Integer.MAX_VALUE);
                }
                return;
            }
            case 3: {
                final String s2 = (String) n;
                final AnalyticsTracker instance = AnalyticsTracker.instance;
                final LoginFragment loginFragment = (LoginFragment) this.fragment;
                // The screen is logged with the fragment itself and the name emitted by the view
                // model.
                instance.logScreen(loginFragment, s2);
                return;
            }
            default: {
                throw null;
            }
        }
    }

    public LoginFragment$LoginTextObserver(int index, Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }
}
