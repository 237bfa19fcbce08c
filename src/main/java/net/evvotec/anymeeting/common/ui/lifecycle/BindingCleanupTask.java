/*
 * Runnable that clears a view binding: id 0 sets it to null on a FragmentViewBindingProperty
 * target, and any other id does so on an ActivityViewBindingProperty.
 */
package net.evvotec.anymeeting.common.ui.lifecycle;

public final class BindingCleanupTask implements Runnable {
    public final Object target;
    public final int id;

    public BindingCleanupTask(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // The target's runtime type must match the id, or the cast throws ClassCastException.
        switch (this.id) {
            case 0:
                ((FragmentViewBindingProperty) this.target).setViewBinding$anymeeting(null);
                return;
            default:
                ((ActivityViewBindingProperty) this.target).setViewBinding$anymeeting(null);
                return;
        }
    }
}
