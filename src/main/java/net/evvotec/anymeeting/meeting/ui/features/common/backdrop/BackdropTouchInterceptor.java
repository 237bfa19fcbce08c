/*
 * Supplies one shared touch listener that reports each touch as handled, so nothing further
 * handles the event.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.backdrop;

import android.view.MotionEvent;
import android.view.View;

import reflect.KProperty;

// Consumes every touch.
public final class BackdropTouchInterceptor implements View.OnTouchListener {
    /**
     * Holds no state, so this single instance can be set on any number of views.
     */
    public static final BackdropTouchInterceptor INSTANCE = new BackdropTouchInterceptor();

    private BackdropTouchInterceptor() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        KProperty<Object>[] kPropertyArray = BackdropContainerLayout.propertyDelegates;
        return true;
    }
}
