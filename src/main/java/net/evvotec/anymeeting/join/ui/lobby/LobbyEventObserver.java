/*
 * Routes LiveData values to LobbyFragment instance methods: id 0 delivers an Integer refresh
 * count, and any other id delivers an Event asking to quit.
 */
package net.evvotec.anymeeting.join.ui.lobby;

import androidx.lifecycle.Observer;

import app.livedata3.Event;

public final class LobbyEventObserver implements Observer {

    public final int classId;
    public final LobbyFragment fragment;

    public LobbyEventObserver(LobbyFragment lobbyFragment, int i) {
        this.classId = i;
        this.fragment = lobbyFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // These handlers are called on the fragment instance, not through static helpers that take
        // the fragment as a parameter.
        switch (this.classId) {
            case 0:
                this.fragment.onRefreshCountChanged((Integer) obj);
                return;
            default:
                this.fragment.onQuitRequested((Event) obj);
                return;
        }
    }
}
