/*
 * Runs one of three reactions on a LobbyLockFragment when a lobby flag changes, and the type given
 * at construction selects which one. A value of false does nothing; only a true value acts. The
 * fragment is stored as Object and cast on each use.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.fragment.ViewUtils;

/**
 * Observes the lobby state flags: 0 = connected, 1 = join request declined, 2 = lobby quit.
 */
public final class LobbyLockStateObserver<T> implements Observer {
    /**
     * This is fixed at construction and read on every change, so each instance always takes the
     * same branch.
     */
    public final int type;
    public final Object fragment;

    public LobbyLockStateObserver(int i, Object obj) {
        this.type = i;
        this.fragment = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        if (i == 0) {
            Boolean bool = (Boolean) obj;
            if (bool.booleanValue()) {
                // Moves from the lock screen to the meeting screen through the navigation action.
                ViewUtils.navigate((LobbyLockFragment) this.fragment, R.id.action_lobbyLockFragment_to_meetingFragment, null, null, null, 14);
            }
        } else if (i == 1) {
            Boolean bool2 = (Boolean) obj;
            if (bool2.booleanValue()) {
                // The state is set before trackScreen so that the declined screen is reported now,
                // and again on a later onStart.
                LobbyLockFragment.access$setAnalyticsState$p((LobbyLockFragment) this.fragment, "waiting_room_join_request_declined");
                AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
                LobbyLockFragment lobbyLockFragment = (LobbyLockFragment) this.fragment;
                analyticsTracker.trackScreen(lobbyLockFragment, LobbyLockFragment.access$getAnalyticsState$p(lobbyLockFragment));
                ((LottieAnimationView) ((LobbyLockFragment) this.fragment)._$_findCachedViewById(R.id.progressAnimation)).l();
                LottieAnimationView lottieAnimationView = (LottieAnimationView) ((LobbyLockFragment) this.fragment)._$_findCachedViewById(R.id.progressAnimation);
                // A value of 4 (View.INVISIBLE) hides the animation but keeps its layout space, so
                // the icon and texts stay in place.
                lottieAnimationView.setVisibility(4);
                ((ImageView) ((LobbyLockFragment) this.fragment)._$_findCachedViewById(R.id.mainIcon)).setImageResource(R.drawable.ic_lobby_lock_declined);
                TextView textView = (TextView) ((LobbyLockFragment) this.fragment)._$_findCachedViewById(R.id.titleText);
                textView.setText(R.string.join_request_declined_title);
                TextView textView2 = (TextView) ((LobbyLockFragment) this.fragment)._$_findCachedViewById(R.id.descText);
                textView2.setText(R.string.join_request_declined_subtitle);
                TextView textView3 = (TextView) ((LobbyLockFragment) this.fragment)._$_findCachedViewById(R.id.messageText);
                // A value of 8 (View.GONE) removes any host message shown earlier, so it does not
                // remain under the declined text.
                textView3.setVisibility(8);
            }
        } else if (i == 2) {
            Boolean bool3 = (Boolean) obj;
            if (bool3.booleanValue()) {
                // The close action is logged before the fragment closes itself.
                AnalyticsTracker.trackAction(AnalyticsTracker.instance, "Mobile App - Lobby - Close Lobby", false, null, 6);
                ViewUtils.close((LobbyLockFragment) this.fragment);
            }
        } else {
            throw null;
        }
    }
}
