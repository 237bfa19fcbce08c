/*
 * Routes a Boolean LiveData change to one of two static MeetingChatFragment handlers, chosen by
 * the selector given at construction.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat;

import androidx.lifecycle.Observer;

public final class MeetingChatToggleObserver implements Observer {
    public final int selector;
    public final MeetingChatFragment fragment;

    public MeetingChatToggleObserver(MeetingChatFragment meetingChatFragment, int n) {
        this.selector = n;
        this.fragment = meetingChatFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Only 0 reaches the chat-hidden handler. Every other value, including 1, goes to the
        // secondary-view handler.
        switch (this.selector) {
            case 0: {
                MeetingChatFragment.onChatHiddenChanged((MeetingChatFragment)this.fragment, (Boolean)object);
                return;
            }
        }
        MeetingChatFragment.onSecondaryViewChanged((MeetingChatFragment)this.fragment, (Boolean)object);
    }
}
