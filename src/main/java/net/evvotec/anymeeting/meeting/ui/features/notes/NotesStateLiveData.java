/*
 * A MediatorLiveData of ResourceText2 events whose value is driven by a single Boolean LiveData.
 * Each change of that source is handed to a DispatchingObserver bound to this instance.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.livedata3.Event;

import app.text2.ResourceText2;

import livedata.DispatchingObserver;

public final class NotesStateLiveData extends MediatorLiveData<Event<ResourceText2>> {
    public static final int DEFAULT_VALUE;

    public NotesStateLiveData(LiveData<Boolean> liveData) {
        this.addSource(liveData, new DispatchingObserver(this, 26));
    }

    static {
        DEFAULT_VALUE = 0;
    }
}
