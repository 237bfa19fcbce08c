/*
 * Keeps one broadcast receiver registered on the application context only while enabled or while
 * listeners exist. Each received intent goes through ReceiverAdapter to the subclass's
 * onBroadcastReceived, and notifyListeners passes changes on to the listeners.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Iterator;

import app.cynenex.CompatListener;

public abstract class BroadcastObserver {
    protected final HashSet listeners;
    private ReceiverAdapter receiver;
    private volatile boolean enabled;
    public final CompatListener listener;
    private final IntentFilter filter;
    private final Context appContext;

    protected BroadcastObserver(CompatListener listener, IntentFilter filter, Context context) {
        this.listeners = new HashSet();
        this.receiver = null;
        this.enabled = false;
        this.listener = listener;
        this.filter = filter;
        // Falls back to the given context when no application context is returned.
        Context appContext2 = context.getApplicationContext();
        this.appContext = appContext2 != null ? appContext2 : context;
    }

    /**
     * The null checks stop a second registration or a repeat unregistration; setEnabled runs this
     * under the object lock.
     */
    private final void updateRegistration() {
        if ((this.enabled || !this.listeners.isEmpty()) && this.receiver == null) {
            this.receiver = new ReceiverAdapter(this);
            this.appContext.registerReceiver(this.receiver, this.filter);
        }
        if (!this.enabled && this.listeners.isEmpty() && this.receiver != null) {
            this.appContext.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    public final synchronized void notifyListeners(Object state) {
        // Iterating a copy lets a listener alter the set during its callback without breaking the
        // loop.
        Iterator<StateListener> iterator = new HashSet(this.listeners).iterator();
        while (iterator.hasNext()) {
            StateListener listener = iterator.next();
            listener.onStateChanged();
        }
    }

    protected abstract void onBroadcastReceived(Context context, Intent intent);

    public final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateRegistration();
    }

    public final synchronized boolean isRegistered() {
        return this.receiver != null;
    }
}
