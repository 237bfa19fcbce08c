/*
 * Lifecycle observer that passes every event and its owner to the static
 * LifecycleTarget.handleEvent, together with the stored target.
 */
package app.ui.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleForwarder implements LifecycleEventObserver {
    public final LifecycleTarget target;

    public LifecycleForwarder(LifecycleTarget target) {
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        LifecycleTarget.handleEvent(this.target, owner, event);
    }
}
