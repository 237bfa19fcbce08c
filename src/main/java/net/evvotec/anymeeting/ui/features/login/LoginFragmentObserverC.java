package net.evvotec.anymeeting.ui.features.login;

import androidx.lifecycle.Observer;

import app.text2.ConditionalHtmlText;

/**
 * Index 0 and indexes 2 to 4 take Boolean values, 1 takes ConditionalHtmlText; indexes above 3 all
 * reach the password handler.
 */
public final class LoginFragmentObserverC implements Observer {
    public final int index;
    public final LoginFragment fragment;

    public LoginFragmentObserverC(LoginFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                LoginFragment.onLinkVisibilityChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                LoginFragment.setTitleText(this.fragment, (ConditionalHtmlText) obj);
                return;
            case 2:
                LoginFragment.onProgressChanged(this.fragment, (Boolean) obj);
                return;
            case 3:
                LoginFragment.setPanelVisible(this.fragment, (Boolean) obj);
                return;
            default:
                LoginFragment.onPasswordVisibilityChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
