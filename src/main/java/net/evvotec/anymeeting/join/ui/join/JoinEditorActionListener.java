/*
 * Sends an editor action from a text field to one of two fragment handlers, picked by the integer
 * given at construction. The handler's boolean result is passed back as whether the action was
 * consumed.
 */
package net.evvotec.anymeeting.join.ui.join;

import android.view.KeyEvent;
import android.widget.TextView;

import net.evvotec.anymeeting.common.ui.BaseFragment;
import net.evvotec.anymeeting.ui.features.login.LoginFragment;

public final class JoinEditorActionListener implements TextView.OnEditorActionListener {

    public final int classId;
    public final BaseFragment fragment;

    public JoinEditorActionListener(BaseFragment baseFragment, int i) {
        super();
        this.classId = i;
        this.fragment = baseFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Any id other than 0 takes the login branch, so the stored fragment must be a
        // LoginFragment there.
        switch (this.classId) {
            case 0:
                return JoinMeetingFragment.handleEditorAction((JoinMeetingFragment) this.fragment, textView, i, keyEvent);
            default:
                return LoginFragment.onEmailInputEditorAction((LoginFragment) this.fragment, textView, i, keyEvent);
        }
    }
}
