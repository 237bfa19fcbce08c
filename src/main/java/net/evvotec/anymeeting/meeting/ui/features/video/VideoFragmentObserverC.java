/*
 * Feeds one LiveData stream into VideoFragment by the constructor's index: 0 sets the second
 * subtitle from a String, and any other index toggles the video layout with a Boolean.
 */
package net.evvotec.anymeeting.meeting.ui.features.video;

import androidx.lifecycle.Observer;

public final class VideoFragmentObserverC implements Observer {
    public final int index;
    public final VideoFragment fragment;

    public VideoFragmentObserverC(VideoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                VideoFragment.setSubtitle2(this.fragment, (String) obj);
                return;
            default:
                // Only a cast is done here, so a null value is passed to the fragment unchanged.
                VideoFragment.setVideoLayoutVisible(this.fragment, (Boolean) obj);
                return;
        }
    }
}
