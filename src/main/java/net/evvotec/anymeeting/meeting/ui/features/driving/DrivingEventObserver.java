/*
 * Passes a LiveData change to one of two DrivingFragment instance methods: status text binding or
 * mute state. The selector stored at construction picks the method.
 */
package net.evvotec.anymeeting.meeting.ui.features.driving;

import androidx.lifecycle.Observer;

import app.text2.ResourceText2;

public final class DrivingEventObserver implements Observer {
    public final int selector;
    public final DrivingFragment fragment;

    public DrivingEventObserver(DrivingFragment drivingFragment, int n) {
        this.selector = n;
        this.fragment = drivingFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selector 0 needs a ResourceText2. Any other value is treated as mute state and needs a
        // Boolean.
        switch (this.selector) {
            case 0: {
                this.fragment.bindStatusText((ResourceText2)object);
                return;
            }
        }
        this.fragment.onMuteChanged((Boolean)object);
    }
}
