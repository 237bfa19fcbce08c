/*
 * Dispatches a LiveData change to one of four static handlers in chat, chat recipients, incoming
 * screen share and the meeting service notifier. Each handler receives the two objects stored at
 * construction along with the new value. The selector decides which handler runs, and so which
 * runtime types the target and argument must have.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import app.databinding.ScreenShareBinding;

import app.audio.AudioSettingsFormatter;

import app.chat.ChatRecipientsLiveData;

import java.util.Collection;
import java.util.List;

import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInFragment;

import status.MeetingStatusData;

import service.MeetingServiceNotifier;

public final class MeetingChatMultiObserver implements Observer {
    public final int selector;
    /**
     * Typed as Object because its type depends on the selector: a MeetingChatFragment for 0, a
     * LifecycleService for the fallback.
     */
    public final Object target;
    public final Object argument;

    public MeetingChatMultiObserver(Object object, Object object2, int selector) {
        this.selector = selector;
        this.target = object;
        this.argument = object2;
    }

    @Override
    public final void onChanged(Object object) {
        // Selectors 0, 1 and 2 pick fixed cases, and any other value reaches the status update at
        // the end. A selector that does not match the stored objects fails only on the first
        // change, with a ClassCastException from the casts.
        switch (this.selector) {
            case 0: {
                MeetingChatFragment.onMessagesLoaded((MeetingChatFragment)this.target, (MeetingChatViewModel)this.argument, (List)object);
                return;
            }
            case 1: {
                ChatRecipientsLiveData.onAttendeesChanged((ChatRecipientsLiveData)this.target, (AudioSettingsFormatter)this.argument, (Collection)object);
                return;
            }
            case 2: {
                ScreenShareInFragment.onAnnotationsHidden((ScreenShareBinding)this.target, (ScreenShareInFragment)this.argument, (Boolean)object);
                return;
            }
        }
        MeetingServiceNotifier.updateStatus((LifecycleService)this.target, (MeetingServiceNotifier)this.argument, (MeetingStatusData)object);
    }
}
