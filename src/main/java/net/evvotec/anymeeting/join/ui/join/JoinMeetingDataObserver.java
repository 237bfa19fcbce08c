/*
 * Forwards LiveData changes to one of three JoinMeetingFragment handlers, chosen by the id fixed
 * at construction, and casts each value to the type that handler takes.
 */
package net.evvotec.anymeeting.join.ui.join;

import androidx.lifecycle.Observer;

public final class JoinMeetingDataObserver implements Observer {

    public final int classId;
    public final JoinMeetingFragment fragment;

    public JoinMeetingDataObserver(JoinMeetingFragment joinMeetingFragment, int i) {
        this.classId = i;
        this.fragment = joinMeetingFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Id 0 expects a Boolean and id 1 a String. Any other id expects an Integer, and a value
        // of another type throws ClassCastException.
        switch (this.classId) {
            case 0:
                JoinMeetingFragment.onJoinRequestChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                JoinMeetingFragment.showMeetingCode(this.fragment, (String) obj);
                return;
            default:
                JoinMeetingFragment.handleJoinMeetingResult(this.fragment, (Integer) obj);
                return;
        }
    }
}
