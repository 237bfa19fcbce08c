/*
 * Forwards Boolean changes from LiveData to DrawingAvailability. kind 0 calls
 * onAnnotationSupportedChanged, and every other kind calls onDrawSuspendedChanged, each with the
 * target and value.
 */
package drawing;

import androidx.lifecycle.Observer;

public final class BooleanObserver implements Observer {
    public final int kind;
    public final DrawingAvailability target;

    public BooleanObserver(DrawingAvailability target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean booleanValue = (Boolean) obj;
        switch (kind) {
            case 0:
                DrawingAvailability.Companion.onAnnotationSupportedChanged(this.target, booleanValue);
                return;
            // Every kind other than 0, negatives included, lands here.
            default:
                DrawingAvailability.Companion.onDrawSuspendedChanged(this.target, booleanValue);
                return;
        }
    }
}
