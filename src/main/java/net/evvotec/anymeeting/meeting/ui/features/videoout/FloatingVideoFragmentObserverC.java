/*
 * Routes four LiveData streams into FloatingVideoFragment static methods by the index fixed at
 * construction: padding and incoming visibility take Integers, outgoing source takes VideoData,
 * and every index above 2 or below 0 toggles draggability with a Boolean.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout;

import androidx.lifecycle.Observer;

import meeting.video.state.VideoData;

public final class FloatingVideoFragmentObserverC implements Observer {
    public final int index;
    public final FloatingVideoFragment fragment;

    public FloatingVideoFragmentObserverC(FloatingVideoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                // Each case casts before calling, so the value type must match the index; for
                // example, index 0 fed a Boolean fails with ClassCastException before any padding
                // is applied.
                FloatingVideoFragment.applyContentPadding(this.fragment, (Integer) obj);
                return;
            case 1:
                FloatingVideoFragment.setOutgoingSource(this.fragment, (VideoData) obj);
                return;
            case 2:
                FloatingVideoFragment.updateIncomingVisibility(this.fragment, (Integer) obj);
                return;
            default:
                FloatingVideoFragment.applyDraggable(this.fragment, (Boolean) obj);
                return;
        }
    }
}
