/*
 * Turns a boolean LiveData value into a lobby screen action chosen by type, acting on the
 * LobbyFragment passed as owner. LobbyFragment creates one per flag: the refresh flag drives the
 * bellProgress view, while the connected and waiting flags navigate to the meeting or lobby lock
 * screen.
 */
package net.evvotec.anymeeting.ui.fragment;

import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;

public final class LobbyObserver<T> implements Observer<Boolean> {
    public final int type;
    /**
     * Cast to LobbyFragment in every branch, so any other owner throws ClassCastException.
     */
    public final Object owner;

    public LobbyObserver(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    // type 0: refresh progress, 1: connected, 2: waiting in the lobby lock
    @Override
    public final void onChanged(Boolean value) {
        int type = this.type;
        // For types 1 and 2 a false value does nothing; only true navigates.
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    throw null;
                }
                if (value) {
                    ViewUtils.navigateTo((LobbyFragment) this.owner,
                            R.id.action_lobbyFragment_to_lobbyLockFragment, null, null, null, 14);
                }
                return;
            }
            if (value) {
                ViewUtils.navigateTo((LobbyFragment) this.owner,
                        R.id.action_lobbyFragment_to_meetingFragment, null, null, null, 14);
            }
            return;
        }
        if (value.booleanValue()) {
            ((LottieAnimationView) ((LobbyFragment) this.owner)._$_findCachedViewById(R.id.bellProgress)).n();
        } else {
            ((LottieAnimationView) ((LobbyFragment) this.owner)._$_findCachedViewById(R.id.bellProgress)).l();
        }
    }
}
