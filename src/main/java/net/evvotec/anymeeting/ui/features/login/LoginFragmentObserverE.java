/*
 * Maps one observer class onto six LoginFragment handlers by index: Booleans for hiding the
 * secondary view, form enablement and the indicator, a ResourceText for the button label, and
 * Events for password errors and alert dialogs.
 */
package net.evvotec.anymeeting.ui.features.login;

import androidx.lifecycle.Observer;

import app.livedata3.Event;
import app.text2.ResourceText;

public final class LoginFragmentObserverE implements Observer {
    public final int index;
    public final LoginFragment fragment;

    public LoginFragmentObserverE(LoginFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The index is final, so each instance handles exactly one stream for its whole life.
        switch (this.index) {
            case 0:
                LoginFragment.hideSecondaryView(this.fragment, (Boolean) obj);
                return;
            case 1:
                LoginFragment.setButtonText(this.fragment, (ResourceText) obj);
                return;
            case 2:
                LoginFragment.onFormEnabledChanged(this.fragment, (Boolean) obj);
                return;
            case 3:
                LoginFragment.onPasswordErrorChanged(this.fragment, (Event) obj);
                return;
            case 4:
                LoginFragment.showAlertDialog(this.fragment, (Event) obj);
                return;
            // Every index outside 0 to 4 reaches setIndicatorVisible.
            default:
                LoginFragment.setIndicatorVisible(this.fragment, (Boolean) obj);
                return;
        }
    }
}
