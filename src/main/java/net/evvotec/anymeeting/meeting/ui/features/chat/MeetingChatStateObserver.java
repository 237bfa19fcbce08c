/*
 * Routes a LiveData change to one of three static MeetingChatFragment handlers, covering footer
 * visibility, loading state and subtitle. The handler is chosen by the selector stored with the
 * fragment.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat;

import androidx.lifecycle.Observer;

import app.text2.ResourceText2;

public final class MeetingChatStateObserver implements Observer {
    public final int selector;
    public final MeetingChatFragment fragment;

    public MeetingChatStateObserver(MeetingChatFragment meetingChatFragment, int n) {
        this.selector = n;
        this.fragment = meetingChatFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selectors 0 and 1 take a Boolean. Any other value goes to the subtitle handler and needs
        // a ResourceText2, or the cast throws.
        switch (this.selector) {
            case 0: {
                MeetingChatFragment.onFooterVisibilityChanged((MeetingChatFragment)this.fragment, (Boolean)object);
                return;
            }
            case 1: {
                MeetingChatFragment.onLoadingChanged((MeetingChatFragment)this.fragment, (Boolean)object);
                return;
            }
        }
        MeetingChatFragment.onSubtitleChanged((MeetingChatFragment)this.fragment, (ResourceText2)object);
    }
}
