/*
 * Passes Boolean LiveData values to one of two LobbyFragment handlers, host-joined or loading,
 * selected by the id set at construction.
 */
package net.evvotec.anymeeting.join.ui.lobby;

import androidx.lifecycle.Observer;

public final class LobbyBooleanObserver implements Observer {

    public final int classId;
    public final LobbyFragment fragment;

    public LobbyBooleanObserver(LobbyFragment lobbyFragment, int i) {
        this.classId = i;
        this.fragment = lobbyFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Only id 0 reaches the host-joined handler; every other id, negative ones included, goes
        // to the loading handler.
        switch (this.classId) {
            case 0:
                LobbyFragment.onHostJoinedChanged(this.fragment, (Boolean) obj);
                return;
            default:
                LobbyFragment.onLoadingChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
