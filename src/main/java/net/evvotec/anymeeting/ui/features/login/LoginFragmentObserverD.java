/*
 * Dispatches six LiveData streams into static LoginFragment handlers, selected by the index given
 * at construction; each case casts the value to the type its handler expects, so an observer must
 * only be attached to a stream of matching type.
 */
package net.evvotec.anymeeting.ui.features.login;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import app.livedata3.Event;
import app.text2.ResourceText;
import app.text2.ResourceText2;

public final class LoginFragmentObserverD implements Observer {
    public final int index;
    public final LoginFragment fragment;

    public LoginFragmentObserverD(LoginFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                LoginFragment.bindMessageText(this.fragment, (ResourceText) obj);
                return;
            case 1:
                LoginFragment.setSubtitle(this.fragment, (ResourceText2) obj);
                return;
            case 2:
                // Cases 2 and 3 use the raw Event type, so the payload type inside is not checked
                // here.
                LoginFragment.onEmailErrorChanged(this.fragment, (Event) obj);
                return;
            case 3:
                LoginFragment.showToast(this.fragment, (Event) obj);
                return;
            case 4:
                LoginFragment.onResultReceived(this.fragment, (Bundle) obj);
                return;
            // Indices 5 and up, or negative, all update WebView visibility.
            default:
                LoginFragment.updateWebViewVisibility(this.fragment, (Boolean) obj);
                return;
        }
    }
}
