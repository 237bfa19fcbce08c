/*
 * Passes a LiveData change to one of two DrivingFragment instance methods, chosen by the stored
 * selector.
 */
package net.evvotec.anymeeting.meeting.ui.features.driving;

import androidx.lifecycle.Observer;

public final class DrivingFlagObserver implements Observer {
    public final int selector;
    public final DrivingFragment fragment;

    public DrivingFlagObserver(DrivingFragment drivingFragment, int n) {
        this.selector = n;
        this.fragment = drivingFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selector 0 expects an Integer level. Every other value expects a Boolean for the enabled
        // handler.
        switch (this.selector) {
            case 0: {
                this.fragment.onLevelChanged((Integer)object);
                return;
            }
        }
        this.fragment.onEnabledChanged((Boolean)object);
    }
}
