/*
 * Dispatches LiveData updates into FloatingVideoFragment's static setters by a fixed index: 0 and
 * 1 carry Booleans for outgoing loading and primary video enablement, while any other index
 * carries a VideoData for the incoming source.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout;

import androidx.lifecycle.Observer;

import meeting.video.state.VideoData;

public final class FloatingVideoFragmentObserverA implements Observer {
    public final int index;
    public final FloatingVideoFragment fragment;

    public FloatingVideoFragmentObserverA(FloatingVideoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                FloatingVideoFragment.setOutgoingLoading(this.fragment, (Boolean) obj);
                return;
            case 1:
                FloatingVideoFragment.setPrimaryVideoEnabled(this.fragment, (Boolean) obj);
                return;
            // Indices 2 and above, and negatives, all land here, so each of them must be bound to
            // a VideoData stream.
            default:
                FloatingVideoFragment.setIncomingSource(this.fragment, (VideoData) obj);
                return;
        }
    }
}
