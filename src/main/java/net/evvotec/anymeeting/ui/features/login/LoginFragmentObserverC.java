/*
 * Relays LiveData changes to LoginFragment instance setters by a construction-time index: 0, 2, 3
 * and the fallback take Booleans for register, progress, login panel and overall visibility, while
 * 1 takes a ConditionalHtmlText subtitle.
 */
package net.evvotec.anymeeting.ui.features.login;

import androidx.lifecycle.Observer;

import app.text2.ConditionalHtmlText;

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
                this.fragment.setRegisterVisible((Boolean) obj);
                return;
            case 1:
                this.fragment.setSubtitle((ConditionalHtmlText) obj);
                return;
            case 2:
                this.fragment.setProgressVisible((Boolean) obj);
                return;
            case 3:
                this.fragment.setLoginPanelVisible((Boolean) obj);
                return;
            // Any index outside 0 to 3 lands here, including negatives.
            default:
                this.fragment.setVisible((Boolean) obj);
                return;
        }
    }
}
