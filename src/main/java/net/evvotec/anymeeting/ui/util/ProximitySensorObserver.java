/*
 * Keeps the activity's screen on while enabled and started. When audio goes to the handset
 * receiver, it also holds a proximity wake lock so the screen turns off near the ear. The handset
 * flag is stored on every change, and onStart reapplies it, so a change made while stopped takes
 * effect on the next start. setEnabled applies or clears both effects at once if the activity is
 * already started. The activity is held weakly; once it is gone, the window and power-manager
 * lookups return null and each action is skipped.
 */
package net.evvotec.anymeeting.ui.util;

import android.content.Context;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import g.s.c.g_2;

import j.a.a;

import java.lang.ref.WeakReference;

public final class ProximitySensorObserver implements LifecycleObserver {
    /**
     * Twelve hours in milliseconds: 1000*60*60*12 = 43,200,000, which fits in an int, so the
     * product does not overflow before widening.
     */
    public static final long MAX_TIMEOUT = 1000 * 60 * 60 * 12;
    public static final Companion Companion = new Companion(null);

    private boolean isHandsetOn;
    private boolean isEnabled;
    private WeakReference<AppCompatActivity> contextRef;
    private PowerManager.WakeLock wakeLockProximity;

    public ProximitySensorObserver(AppCompatActivity context) {
        a.a("Init " + context);
        // With a null activity, contextRef stays null, so every helper returns null or false and
        // the observer has no effect.
        contextRef = (context != null ? new WeakReference<>(context) : null);
    }

    private final PowerManager getPowerManager() {
        AppCompatActivity context;
        Object systemService;
        if (contextRef != null && (context = (AppCompatActivity) contextRef.get()) != null) {
            systemService = context.getSystemService(Context.POWER_SERVICE);
        } else {
            systemService = null;
        }
        return (systemService instanceof PowerManager ? (PowerManager) systemService : null);
    }

    private final Window getWindow() {
        AppCompatActivity context;
        if (contextRef != null && (context = (AppCompatActivity) contextRef.get()) != null) {
            return context.getWindow();
        }
        return null;
    }

    /**
     * True only for STARTED or RESUMED states of a still-reachable activity.
     */
    private final boolean isStarted() {
        AppCompatActivity context;
        boolean z;
        if (contextRef != null && (context = (AppCompatActivity) contextRef.get()) != null) {
            Lifecycle lifecycle = context.getLifecycle();
            if (lifecycle != null) {
                Lifecycle.State state = lifecycle.getCurrentState();
                if (state != null && state.isAtLeast(Lifecycle.State.STARTED)) {
                    z = true;
                    return z;
                }
            }
        }
        z = false;
        return z;
    }

    private final void resetActivityFlag() {
        Window window = getWindow();
        if (window != null) {
            a.a("Cleared FLAG_KEEP_SCREEN_ON");
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private final void setActivityFlag() {
        Window window = getWindow();
        if (window != null) {
            a.a("Set FLAG_KEEP_SCREEN_ON");
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private final void startProximitySensor() {
        // At most one lock exists, so repeated starts while a lock is stored do nothing. If
        // creation or acquire throws, the exception is caught. A lock that was created but never
        // acquired is then stored unheld, and stop drops it without releasing.
        if (wakeLockProximity == null) {
            try {
                PowerManager pm = getPowerManager();
                if (pm != null) {
                    wakeLockProximity = pm.newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                            ProximitySensorObserver.class.getCanonicalName()
                    );
                    a.a("Starting proximity wakelock");
                    PowerManager.WakeLock wl = wakeLockProximity;
                    if (wl != null) {
                        // A timed acquire lets the lock release itself after MAX_TIMEOUT even if
                        // stop never runs.
                        wl.acquire(MAX_TIMEOUT);
                    }
                }
            } catch (Exception e) {
                a.e(e, "Starting proximity wakelock failed");
            }
        }
    }

    private final void stopProximitySensor() {
        PowerManager.WakeLock wl = wakeLockProximity;
        if (wl != null) {
            // The field is cleared first so the next start creates a fresh lock.
            wakeLockProximity = null;
            if (wl.isHeld()) {
                a.a("Stopping proximity wakelock");
                // Flag 1 is PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY, so a screen turned
                // off by proximity stays off until the object moves away.
                wl.release(1);
            }
        }
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @param isHandset audio receiver is ON (screen turn off by proximity is enabled)
     */
    public final void onAudioModeChanged(boolean isHandset) {
        isHandsetOn = isHandset;
        // Start and stop only while enabled and started; otherwise just the stored flag changes.
        if (isEnabled && isStarted()) {
            if (isHandset) {
                startProximitySensor();
            } else {
                stopProximitySensor();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        if (isEnabled) {
            setActivityFlag();
            // Reapplies the handset state recorded while stopped, now that isStarted() is true.
            onAudioModeChanged(isHandsetOn);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        // Clears both effects regardless of isEnabled; both steps do nothing when nothing was set.
        resetActivityFlag();
        stopProximitySensor();
    }

    public final void setEnabled(boolean enable) {
        // For example, enabling a disabled observer while started runs onStart, setting the flag
        // and starting the lock if handset is on. Enabling it again changes nothing, and enabling
        // it while stopped waits for the lifecycle's onStart.
        boolean isChanged = (isEnabled != enable);
        isEnabled = enable;
        if (isChanged && isStarted()) {
            if (enable) {
                onStart();
            } else {
                onStop();
            }
        }
    }

    public static final class Companion {
        public Companion(g_2 marker) {
        }
    }
}
