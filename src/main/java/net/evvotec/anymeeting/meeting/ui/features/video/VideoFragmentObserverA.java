/*
 * Routes a LiveData Boolean into one of two static VideoFragment callbacks, chosen by the index
 * fixed at construction, so one observer class serves two subscriptions.
 */
package net.evvotec.anymeeting.meeting.ui.features.video;

import androidx.lifecycle.Observer;

public final class VideoFragmentObserverA implements Observer {
    public final int index;
    public final VideoFragment fragment;

    public VideoFragmentObserverA(VideoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                VideoFragment.setControlsVisible(this.fragment, (Boolean) obj);
                return;
            // Any index other than 0 falls here, so 1, 5 or -1 all apply fullscreen.
            default:
                VideoFragment.applyFullscreen(this.fragment, (Boolean) obj);
                return;
        }
    }
}
