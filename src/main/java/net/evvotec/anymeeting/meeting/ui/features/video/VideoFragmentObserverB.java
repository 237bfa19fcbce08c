/*
 * Forwards LiveData values to VideoFragment by the constructor's index: 0 treats the value as a
 * host name String, and every other index treats it as a raw List for updateVideoList.
 */
package net.evvotec.anymeeting.meeting.ui.features.video;

import androidx.lifecycle.Observer;

import java.util.List;

public final class VideoFragmentObserverB implements Observer {
    public final int index;
    public final VideoFragment fragment;

    public VideoFragmentObserverB(VideoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                // A value that is not a String throws ClassCastException before the fragment is
                // touched.
                VideoFragment.updateHostName(this.fragment, (String) obj);
                return;
            default:
                VideoFragment.updateVideoList(this.fragment, (List) obj);
                return;
        }
    }
}
