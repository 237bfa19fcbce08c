package net.evvotec.anymeeting.data.datasource.hardware;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks current GSM calls state by listening to phone broadcasts and
 * notifying client by callback.
 */
public final class GsmCallsMonitor extends BroadcastReceiver {

    @NotNull
    private final Context context;
    /**
     * Resolved on first use only; yields null instead of throwing if the service is not a
     * TelephonyManager.
     */
    private final Lazy<TelephonyManager> telephonyManager = LazyKt.lazy(new Function0<TelephonyManager>() {
        @Override
        public TelephonyManager invoke() {
            Object systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
            return (TelephonyManager) (systemService instanceof TelephonyManager ? systemService : null);
        }
    });

    @Nullable
    private GsmCallsListener listener;
    private boolean registered;

    /**
     * Ctor.
     *
     * @param context Context used to register the receiver.
     */
    public GsmCallsMonitor(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Sets {@link GsmCallsListener} instance for calls events delivery and subscribes to the phone
     * broadcasts if the phone state permission is granted; otherwise clears the listener and unsubscribes.
     *
     * @param listener Initialized listener instance.
     */
    public final void setListener(@NotNull GsmCallsListener listener) {
        Context context = this.context;
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED;
        // Without READ_PHONE_STATE the broadcasts can't be relied on, so the listener is dropped
        // and the receiver detached rather than left half working.
        if (hasPermission) {
            this.listener = listener;
            // The flag keeps repeated setListener calls from registering the receiver twice; a
            // later call only swaps the listener.
            if (!registered) {
                final IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PHONE_STATE");
                filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
                this.context.registerReceiver(this, filter);
                registered = true;
            }
        } else {
            this.listener = null;
            if (registered) {
                // unregisterReceiver throws if the receiver is not registered, hence the flag
                // check here and in stop().
                this.context.unregisterReceiver(this);
                registered = false;
            }
        }
    }

    /**
     * Stops monitor and unsubscribes from the phone broadcasts.
     */
    public final void stop() {
        // Cleared first so no callback reaches the old listener even if a broadcast is already
        // being handled.
        listener = null;
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * System phone state receiver.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent != null ? intent.getAction() : null;
        // Every received action is logged, including ones that match neither branch below.
        j.a.a.a("[action:" + action + "]");
        if (action != null) {
            int hashCode = action.hashCode();
            // Switch on the action string: the hash code picks a branch and equals() confirms it,
            // so a hash collision falls through without a callback.
            if (hashCode != -1326089125) {
                if (hashCode == 1901012141 && action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                    GsmCallsListener listener = this.listener;
                    if (listener != null) {
                        // An outgoing call counts as active at once, before any PHONE_STATE
                        // broadcast arrives.
                        listener.onGsmCallsUpadted(true);
                    }
                }
            } else if (action.equals("android.intent.action.PHONE_STATE")) {
                String stringExtra = intent.getStringExtra("state");
                // Only OFFHOOK and IDLE reach the listener; RINGING and a missing "state" extra
                // are ignored, so an unanswered ring never reports an active call.
                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stringExtra)) {
                    GsmCallsListener listener = this.listener;
                    if (listener != null) {
                        listener.onGsmCallsUpadted(true);
                    }
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stringExtra)) {
                    GsmCallsListener listener2 = this.listener;
                    if (listener2 != null) {
                        listener2.onGsmCallsUpadted(false);
                    }
                }
            }
        }
    }

    /**
     * Interface used to deliver phone broadcasts events.
     * Currently phone and outgoing call states are supported.
     */
    public interface GsmCallsListener {
        /**
         * Called when phone state is changed.
         *
         * @param active True if the phone has an active GSM call, false otherwise.
         */
        void onGsmCallsUpadted(boolean active);
    }
}
