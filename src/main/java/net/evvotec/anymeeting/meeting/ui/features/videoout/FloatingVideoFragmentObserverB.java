/*
 * Lets one Observer class serve four FloatingVideoFragment bindings, selected by the index passed
 * in: outgoing layout visibility and incoming loading take Booleans, outgoing visibility takes an
 * Integer, and the fallback sets overlay text from a String.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout;

import androidx.lifecycle.Observer;

public final class FloatingVideoFragmentObserverB implements Observer {
    public final int index;
    public final FloatingVideoFragment fragment;

    public FloatingVideoFragmentObserverB(FloatingVideoFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                FloatingVideoFragment.setOutgoingLayoutVisible(this.fragment, (Boolean) obj);
                return;
            case 1:
                // The value is cast to Integer, so the stream for index 1 must emit Integers; a
                // Boolean here would throw ClassCastException.
                FloatingVideoFragment.updateOutgoingVisibility(this.fragment, (Integer) obj);
                return;
            case 2:
                FloatingVideoFragment.setIncomingLoading(this.fragment, (Boolean) obj);
                return;
            default:
                FloatingVideoFragment.setOverlayText(this.fragment, (String) obj);
                return;
        }
    }
}
