/*
 * Routes a LiveData change to one of three static handlers on MeetingChatFragment. The handler is
 * fixed by the selector given at construction, so a fragment needs one instance per stream it
 * observes.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat;

import androidx.lifecycle.Observer;

import java.util.List;

public final class MeetingChatListObserver implements Observer {
    public final int selector;
    public final MeetingChatFragment fragment;

    public MeetingChatListObserver(MeetingChatFragment meetingChatFragment, int n) {
        this.selector = n;
        this.fragment = meetingChatFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selector 0 expects a List and 1 a Boolean. Any other value, such as 2 or -1, falls
        // through to the recipient-label handler, which casts the value to String.
        switch (this.selector) {
            case 0: {
                MeetingChatFragment.onMessagesChanged((MeetingChatFragment)this.fragment, (List)object);
                return;
            }
            case 1: {
                MeetingChatFragment.onAutoScrollChanged((MeetingChatFragment)this.fragment, (Boolean)object);
                return;
            }
        }
        MeetingChatFragment.onRecipientLabelChanged((MeetingChatFragment)this.fragment, (String)object);
    }
}
