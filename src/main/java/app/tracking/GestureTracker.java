/*
 * Records the screen position of the latest touch and watches for a fixed pattern of volume-key
 * presses by wrapping the window callback of each tracked activity. onEvent keeps a weak map from
 * every created activity to its wrapper, or to null while tracking is off, and startTracking and
 * stopTracking install or remove wrappers for all mapped activities. Each wrapper forwards to the
 * original callback, then updates the touch fields or the key sequence. A main-looper handler
 * clears an unfinished sequence 15 seconds after its first press, and a completed pattern notifies
 * the listener.
 */
package app.tracking;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import events.CrashReporter;
import events.Event;
import events.EventSubscriber;

public final class GestureTracker implements GestureTracking, EventSubscriber {
    public static final GestureTracker INSTANCE = new GestureTracker();
    /**
     * Key codes of the pattern: 24 is volume up and 25 is volume down in Android's KeyEvent, so
     * the pattern is three ups, three downs, three ups, three downs, twelve presses in all.
     */
    private static final int[] VOLUME_SEQUENCE = {24, 24, 24, 25, 25, 25, 24, 24, 24, 25, 25, 25};
    /**
     * Keys are activities seen in ACTIVITY_CREATED events; while tracking is enabled every value
     * is the installed wrapper, while disabled every value is null, since onEvent, startTracking
     * and stopTracking each keep the values in step with the flag.
     */
    private WeakHashMap<Activity, WindowCallbackWrapper> activityCallbacks;
    private boolean enabled = false;
    private final Handler handler;
    /**
     * Key codes pressed so far in the current attempt; it only ever holds a prefix of
     * VOLUME_SEQUENCE, because a press that breaks the prefix empties it.
     */
    private ArrayList keySequence;
    private GestureListener listener;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Clears the key sequence when the 15-second window set on its first press runs out.
     */
    private final Runnable resetSequence;

    /**
     * Stands in for an activity's original window callback: every method forwards to the delegate,
     * and only touch and key dispatch do extra work, after the delegate has returned.
     */
    private final class WindowCallbackWrapper implements Window.Callback {
        /**
         * The callback that was on the window when this wrapper was installed; stopTracking puts
         * it back.
         */
        private Window.Callback delegate;

        public WindowCallbackWrapper(Window.Callback toWrap) {
            Objects.requireNonNull(toWrap, "Inner callback cannot be null");
            this.delegate = toWrap;
        }

        @Override // android.view.Window.Callback
        public final boolean dispatchTouchEvent(MotionEvent e) {
            // The delegate runs first so the app's handling and return value are unaffected; raw
            // coordinates are screen-relative rather than relative to a view.
            boolean result = this.delegate.dispatchTouchEvent(e);
            try {
                GestureTracker.this.lastTouchX = e.getRawX();
                GestureTracker.this.lastTouchY = e.getRawY();
            } catch (ThreadDeath death) {
                throw death;
            } catch (Throwable e2) {
                CrashReporter.reportCrash(e2);
            }
            return result;
        }

        @Override // android.view.Window.Callback
        public final boolean dispatchKeyEvent(KeyEvent event) {
            boolean result = this.delegate.dispatchKeyEvent(event);
            try {
                handleVolumeSequence(event);
            } catch (ThreadDeath death) {
                throw death;
            } catch (Throwable e) {
                CrashReporter.reportCrash(e);
            }
            return result;
        }

        @Override // android.view.Window.Callback
        public final void onActionModeFinished(ActionMode mode) {
            this.delegate.onActionModeFinished(mode);
        }

        @Override // android.view.Window.Callback
        public final void onActionModeStarted(ActionMode mode) {
            this.delegate.onActionModeStarted(mode);
        }

        @Override // android.view.Window.Callback
        public final void onAttachedToWindow() {
            this.delegate.onAttachedToWindow();
        }

        @Override // android.view.Window.Callback
        public final void onContentChanged() {
            this.delegate.onContentChanged();
        }

        @Override // android.view.Window.Callback
        public final boolean onCreatePanelMenu(int featureId, Menu menu) {
            return this.delegate.onCreatePanelMenu(featureId, menu);
        }

        @Override // android.view.Window.Callback
        public final View onCreatePanelView(int featureId) {
            return this.delegate.onCreatePanelView(featureId);
        }

        @Override // android.view.Window.Callback
        public final void onDetachedFromWindow() {
            this.delegate.onDetachedFromWindow();
        }

        @Override // android.view.Window.Callback
        public final boolean onMenuItemSelected(int featureId, MenuItem item) {
            return this.delegate.onMenuItemSelected(featureId, item);
        }

        @Override // android.view.Window.Callback
        public final boolean onMenuOpened(int featureId, Menu menu) {
            return this.delegate.onMenuOpened(featureId, menu);
        }

        @Override // android.view.Window.Callback
        public final void onPanelClosed(int featureId, Menu menu) {
            this.delegate.onPanelClosed(featureId, menu);
        }

        @Override // android.view.Window.Callback
        public final boolean onPreparePanel(int featureId, View view, Menu menu) {
            return this.delegate.onPreparePanel(featureId, view, menu);
        }

        @Override // android.view.Window.Callback
        public final void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
            this.delegate.onProvideKeyboardShortcuts(data, menu, deviceId);
        }

        @Override // android.view.Window.Callback
        public final boolean onSearchRequested(SearchEvent searchEvent) {
            return this.delegate.onSearchRequested(searchEvent);
        }

        @Override // android.view.Window.Callback
        public final boolean onSearchRequested() {
            return this.delegate.onSearchRequested();
        }

        @Override // android.view.Window.Callback
        public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return this.delegate.onWindowStartingActionMode(callback);
        }

        @Override // android.view.Window.Callback
        public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return this.delegate.onWindowStartingActionMode(callback, type);
        }

        @Override // android.view.Window.Callback
        public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            this.delegate.onWindowAttributesChanged(attrs);
        }

        @Override // android.view.Window.Callback
        public final void onWindowFocusChanged(boolean hasFocus) {
            this.delegate.onWindowFocusChanged(hasFocus);
        }

        @Override // android.view.Window.Callback
        public final boolean dispatchGenericMotionEvent(MotionEvent event) {
            return this.delegate.dispatchGenericMotionEvent(event);
        }

        @Override // android.view.Window.Callback
        public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return this.delegate.dispatchKeyShortcutEvent(event);
        }

        @Override // android.view.Window.Callback
        public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return this.delegate.dispatchPopulateAccessibilityEvent(event);
        }

        @Override // android.view.Window.Callback
        public final boolean dispatchTrackballEvent(MotionEvent event) {
            return this.delegate.dispatchTrackballEvent(event);
        }

        @Override // android.view.Window.Callback
        public final void onPointerCaptureChanged(boolean hasCapture) {
            this.delegate.onPointerCaptureChanged(hasCapture);
        }

        // Notifies the listener once the full volume-key sequence has been pressed within 15 seconds.
        private void handleVolumeSequence(KeyEvent event) {
            int keyCode;
            // Only key-down actions (action 0) of the two volume keys count, so key-up events and
            // other keys leave the sequence untouched.
            if (event.getAction() != 0 || ((keyCode = event.getKeyCode()) != 25 && keyCode != 24)) {
                return;
            }
            // The reset timer starts on the first press of an attempt, so the whole pattern must
            // be entered within 15 seconds of it.
            if (GestureTracker.this.keySequence.isEmpty()) {
                GestureTracker.this.handler.postDelayed(GestureTracker.this.resetSequence, 15000L);
            }
            GestureTracker.this.keySequence.add(Integer.valueOf(event.getKeyCode()));
            int i = 0;
            boolean matches = true;
            while (true) {
                if (i >= GestureTracker.this.keySequence.size()) {
                    break;
                }
                int hitCode = ((Integer) GestureTracker.this.keySequence.get(i)).intValue();
                if (hitCode != GestureTracker.VOLUME_SEQUENCE[i]) {
                    matches = false;
                    break;
                }
                i++;
            }
            // A wrong press discards the whole attempt, including that press, and cancels the
            // timer; for example up, up, down fails at index 2, where up is expected, and the next
            // attempt must start over with a fresh up.
            if (!matches) {
                GestureTracker.this.handler.removeCallbacks(GestureTracker.this.resetSequence);
                GestureTracker.this.keySequence.clear();
                return;
            }
            // A correct but shorter prefix waits for more presses; only when all twelve have
            // matched does the code go on to notify.
            if (i < GestureTracker.VOLUME_SEQUENCE.length) {
                return;
            }
            GestureTracker.this.handler.removeCallbacks(GestureTracker.this.resetSequence);
            GestureTracker.this.keySequence.clear();
            // The listener is cast to b_2 before the call, so a listener of another type raises
            // ClassCastException, which dispatchKeyEvent reports; a null listener just skips
            // notification.
            if (GestureTracker.this.listener != null) {
                ((com.heapanalytics.android.eventdef.b_2) GestureTracker.this.listener).d();
            }
        }
    }

    public GestureTracker() {
        this.lastTouchX = Float.NaN;
        this.lastTouchY = Float.NaN;
        this.listener = null;
        this.activityCallbacks = new WeakHashMap<>();
        this.keySequence = new ArrayList();
        this.handler = new Handler(Looper.getMainLooper());
        this.resetSequence = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                GestureTracker.this.keySequence.clear();
            }
        };
    }

    public final void resetTouchPosition() {
        this.lastTouchX = Float.NaN;
        this.lastTouchY = Float.NaN;
    }

    public final Point getTouchPoint() {
        // Null is returned while tracking is off or before any touch was recorded since the last
        // reset.
        if (!this.enabled || Float.isNaN(this.lastTouchX) || Float.isNaN(this.lastTouchY)) {
            return null;
        }
        // The float coordinates are truncated toward zero, so a touch at 123.7, 45.2 gives the
        // point 123, 45.
        return new Point((int) this.lastTouchX, (int) this.lastTouchY);
    }

    @Override // events.EventSubscriber
    public final void onEvent(Event event) {
        switch (event.getType()) {
            case ACTIVITY_CREATED:
                Activity activity = (Activity) event.getData();
                // A repeated created event for an activity already in the map changes nothing.
                if (this.activityCallbacks.containsKey(activity)) {
                    return;
                }
                WindowCallbackWrapper wrapper = null;
                // While tracking is off the activity is still stored, with a null wrapper, so
                // startTracking can wrap it later.
                if (this.enabled && !this.activityCallbacks.containsKey(activity)) {
                    Window window = activity.getWindow();
                    Window.Callback callback = window.getCallback();
                    // Finding one of these wrappers already on the window means it would be
                    // wrapped twice, so the call fails with IllegalStateException instead.
                    if (callback instanceof WindowCallbackWrapper) {
                        throw new IllegalStateException("startTracking called but some windows already have our callback");
                    }
                    WindowCallbackWrapper wrapper2 = new WindowCallbackWrapper(callback);
                    window.setCallback(wrapper2);
                    wrapper = wrapper2;
                }
                this.activityCallbacks.put(activity, wrapper);
                break;
            case ACTIVITY_DESTROYED:
                this.activityCallbacks.remove((Activity) event.getData());
                break;
        }
    }

    /**
     * Does nothing when already enabled; otherwise wraps the window of every activity already in
     * the map, replacing each null value with its new wrapper.
     */
    public final void startTracking() {
        if (this.enabled) {
            return;
        }
        this.enabled = true;
        Iterator<Map.Entry<Activity, WindowCallbackWrapper>> it = this.activityCallbacks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Activity, WindowCallbackWrapper> entry = it.next();
            Activity activity = entry.getKey();
            Window window = activity.getWindow();
            Window.Callback callback = window.getCallback();
            if (callback instanceof WindowCallbackWrapper) {
                throw new IllegalStateException("startTracking called but some windows already have our callback");
            }
            WindowCallbackWrapper newCallback = new WindowCallbackWrapper(callback);
            window.setCallback(newCallback);
            // Replacing an entry's value leaves the map's structure unchanged, so it is allowed
            // during iteration.
            entry.setValue(newCallback);
        }
    }

    /**
     * Does nothing when already disabled; otherwise puts each window's saved delegate back and
     * nulls the map values, so the map again holds only activities.
     */
    public final void stopTracking() {
        if (!this.enabled) {
            return;
        }
        this.enabled = false;
        Iterator<Map.Entry<Activity, WindowCallbackWrapper>> it = this.activityCallbacks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Activity, WindowCallbackWrapper> entry = it.next();
            Activity activity = entry.getKey();
            WindowCallbackWrapper wrapper = entry.getValue();
            Window.Callback callback = wrapper.delegate;
            Window window = activity.getWindow();
            window.setCallback(callback);
            entry.setValue(null);
        }
        // The touch position is cleared, so after a later startTracking getTouchPoint returns null
        // until a new touch arrives.
        this.lastTouchX = Float.NaN;
        this.lastTouchY = Float.NaN;
    }

    /**
     * Replaces any previous listener; passing null stops notifications of a completed pattern.
     */
    public final void setListener(GestureListener listener) {
        this.listener = listener;
    }
}
