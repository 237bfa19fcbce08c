/*
 * Passes a LiveData change to one of two DrivingFragment instance methods: active state or label
 * text. The selector picks the method.
 */
package net.evvotec.anymeeting.meeting.ui.features.driving;

import androidx.lifecycle.Observer;

import app.text2.ResourceText2;

public final class DrivingStateObserver implements Observer {
    public final int selector;
    public final DrivingFragment fragment;

    public DrivingStateObserver(DrivingFragment drivingFragment, int n) {
        this.selector = n;
        this.fragment = drivingFragment;
    }

    @Override
    public final void onChanged(Object object) {
        // Selector 0 needs a Boolean. Any other value binds the label and needs a ResourceText2.
        switch (this.selector) {
            case 0: {
                this.fragment.onActiveChanged((Boolean)object);
                return;
            }
        }
        this.fragment.bindLabelText((ResourceText2)object);
    }
}
