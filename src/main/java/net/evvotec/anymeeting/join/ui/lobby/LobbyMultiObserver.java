/*
 * Acts as one observer class for several unrelated screens. The id given at construction picks a
 * branch, and the two stored objects are cast to whatever that branch needs, so their types depend
 * on the id.
 */
package net.evvotec.anymeeting.join.ui.lobby;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import app.meeting.alerts.AlertMessageLiveData;
import app.audio.AudioSettingsFormatter;
import app.livedata3.Event;
import app.call.media.MeetingSecuritySettings;
import app.livedata.TabCounterMediator;

import net.evvotec.anymeeting.meeting.ui.features.securitysettings.MeetingSecuritySettingsFragment;

public final class LobbyMultiObserver implements Observer {

    public final int classId;
    /**
     * Receiver for most branches; the last branch ignores it and uses argument instead.
     */
    public final Object target;
    /**
     * Second stored object; the branch for id 0 never reads it.
     */
    public final Object argument;

    public LobbyMultiObserver(Object obj, Object obj2, int i) {
        super();
        this.classId = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.classId) {
            case 0:
                ((LobbyFragment) this.target).onMeetingStartedChanged((Boolean) obj);
                return;
            case 1:
                AlertMessageLiveData.Companion.dispatchAlert((AlertMessageLiveData) this.target, (AudioSettingsFormatter) this.argument, (Event) obj);
                return;
            // Kind 2 (the attendee's end-to-end view model) is not routed here: no such view model
            // is built.
            case 2:
                return;
            case 3:
                ((TabCounterMediator) this.target).onRaisedHandsChanged((LiveData) this.argument, (List) obj);
                return;
            default:
                ((MeetingSecuritySettingsFragment) this.argument).onSettingsLoaded((MeetingSecuritySettings) obj);
                return;
        }
    }
}
