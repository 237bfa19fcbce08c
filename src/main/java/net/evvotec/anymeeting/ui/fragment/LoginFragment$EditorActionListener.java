/*
 * Lets the keyboard's action key on the email and password fields submit the form, the same as
 * tapping the next button. LoginFragment attaches index 0 to the email field and 1 to the password
 * field, and both branches behave the same way.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import net.evvotec.anymeeting.ui.viewmodel.login.LoginViewModel;

public final class LoginFragment$EditorActionListener implements TextView.OnEditorActionListener {
    public final int index;
    public final Object fragment;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (this.index) {
            case 0: {
                LoginViewModel viewModel = LoginFragment.access$getViewModel((LoginFragment) this.fragment);
                // 5 is EditorInfo.IME_ACTION_NEXT
                if (actionId == 5) {
                    viewModel.onLoginClick();
                    // Returning true marks the action as handled, so the editor skips its default
                    // behavior. Any other action id returns false and leaves that action to the
                    // editor.
                    return true;
                }
                return false;
            }
            case 1: {
                LoginViewModel viewModel = LoginFragment.access$getViewModel((LoginFragment) this.fragment);
                if (actionId == 5) {
                    viewModel.onLoginClick();
                    return true;
                }
                return false;
            }
            default: {
                throw null;
            }
        }
    }

    public LoginFragment$EditorActionListener(int index, Object fragment) {
        this.index = index;
        this.fragment = fragment;
    }
}
