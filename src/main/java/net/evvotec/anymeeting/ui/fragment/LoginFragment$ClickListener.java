/*
 * Routes taps on the login screen's controls to their actions, choosing the action by the index
 * given at construction. Index 0 asks the view model to run its login step, 1 opens the
 * forgot-password page in a browser, and 2 navigates to sign-up. LoginFragment creates one
 * instance per control in onViewCreated.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.EnvConfig;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;

public final class LoginFragment$ClickListener implements View.OnClickListener {
    public final int index;
    public final Object fragment;

    @Override
    public final void onClick(final View view) {
        switch (this.index) {
            case 0: {
                LoginFragment.access$getViewModel((LoginFragment) this.fragment).onLoginClick();
                return;
            }
            case 1: {
                final Context context = ((LoginFragment) this.fragment).getContext();
                // A fragment without a host has no context, so the tap is dropped here rather than
                // failing in getString.
                if (context == null) {
                    return;
                }
                // The host from EnvConfig fills the format argument of the URL string resource.
                String string = context.getString(R.string.forgot_password_url, EnvConfig.getBASE_HOST());
                CallsHelper.openUrl(context, string);
                return;
            }
            case 2: {
                ViewUtils.navigateTo((LoginFragment) this.fragment, new ActionOnlyNavDirections(R.id.action_loginFragment_to_signUpFragment), null, null, 6);
                return;
            }
            default: {
                throw null;
            }
        }
    }

    public LoginFragment$ClickListener(int index, Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }
}
