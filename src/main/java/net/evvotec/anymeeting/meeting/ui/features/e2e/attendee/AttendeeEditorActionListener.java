/*
 * Forwards an editor action from a TextView to one of two fragments, together with the view
 * binding stored at construction. The returned boolean is whatever that fragment returns, and it
 * tells the TextView whether the action was handled.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.attendee;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.databinding.E2eeEnableHostDialogBinding;
import app.databinding.EndToEndAttendeeFragmentBinding;

import app.e2ee.host.EnableEndToEndHostDialog;

public final class AttendeeEditorActionListener implements TextView.OnEditorActionListener {
    public final int selector;
    /**
     * Typed as Fragment and Object because the concrete fragment and binding types differ by
     * selector.
     */
    public final Fragment fragment;
    public final Object argument;

    public AttendeeEditorActionListener(Fragment fragment, Object object, int n) {
        this.selector = n;
        this.fragment = fragment;
        this.argument = object;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
        // Selector 0 needs an EndToEndAttendeeFragment with its binding and forwards the view,
        // action id and key event. Any other value needs an EnableEndToEndHostDialog with its
        // binding and forwards only the action id.
        switch (this.selector) {
            case 0: {
                return ((EndToEndAttendeeFragment) this.fragment).onEditorAction((EndToEndAttendeeFragmentBinding) this.argument, textView, n, keyEvent);
            }
        }
        return ((EnableEndToEndHostDialog) this.fragment).onEditorAction((E2eeEnableHostDialogBinding) this.argument, n);
    }
}
