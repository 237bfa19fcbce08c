/*
 * Forwards join-enabled, error and progress LiveData changes to JoinMeetingFragment handlers, with
 * the id given at construction picking the handler.
 */
package net.evvotec.anymeeting.join.ui.join;

import androidx.lifecycle.Observer;

public final class JoinMeetingStateObserver implements Observer {

    public final int classId;
    public final JoinMeetingFragment fragment;

    public JoinMeetingStateObserver(JoinMeetingFragment joinMeetingFragment, int i) {
        this.classId = i;
        this.fragment = joinMeetingFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Id 0 and every id other than 0 or 1 cast the value to Boolean, while id 1 casts it to
        // Integer; the id never changes after construction.
        switch (this.classId) {
            case 0:
                JoinMeetingFragment.onJoinEnabledChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                JoinMeetingFragment.onErrorChanged(this.fragment, (Integer) obj);
                return;
            default:
                JoinMeetingFragment.onProgressChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
