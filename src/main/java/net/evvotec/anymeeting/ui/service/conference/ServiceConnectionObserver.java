/*
 * Binds the host activity to ConferenceConnectionService while the activity is started, and
 * publishes the connected ConferenceBinder through a LiveData. initWith must run first. It weakly
 * stores the activity, registers this object on the activity's lifecycle, and attaches a
 * MainViewModelObserver that copies every binder value into the LobbyViewModel. On start the
 * service is bound and the connection callback posts the binder. On stop null is posted and the
 * service is unbound. On destroy the copying observer is removed and the activity reference is
 * dropped.
 */
package net.evvotec.anymeeting.ui.service.conference;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import g.s.c.k;

import j.a.a;

import java.lang.ref.WeakReference;

import net.evvotec.anymeeting.ui.viewmodel.main.LobbyViewModel;

public final class ServiceConnectionObserver implements LifecycleObserver {
    /**
     * A single connection object is kept because unbindService must receive the same instance that
     * was passed to bindService.
     */
    private final BinderConnection serviceConnection = new BinderConnection();
    private final MutableLiveData<ConferenceBinder> binder = new MutableLiveData();
    /**
     * The reference is weak so the activity is not kept alive. It starts empty, so lifecycle
     * callbacks before initWith do nothing.
     */
    private WeakReference<FragmentActivity> contextRef;
    private Observer<ConferenceBinder> serviceObserver;

    private final class BinderConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MutableLiveData<ConferenceBinder> liveData = ServiceConnectionObserver.this.binder;
            // An IBinder that is not a ConferenceBinder is published as null instead of failing
            // the cast.
            ConferenceBinder connected = service instanceof ConferenceBinder ? (ConferenceBinder) service : null;
            liveData.setValue(connected);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceConnectionObserver.this.binder.setValue(null);
        }
    }

    public ServiceConnectionObserver() {
        this.contextRef = new WeakReference((FragmentActivity) null);
    }

    public final void initWith(FragmentActivity context, LobbyViewModel mainActivityViewModel) {
        k.e(context, "context");
        k.e(mainActivityViewModel, "mainActivityViewModel");
        a.a(context + " " + mainActivityViewModel);
        this.contextRef = new WeakReference(context);
        context.getLifecycle().addObserver(this);
        Observer<ConferenceBinder> observer = new MainViewModelObserver<>(mainActivityViewModel);
        // observeForever is not tied to any lifecycle, so the observer stays attached until
        // onDestroy removes it.
        this.binder.observeForever(observer);
        this.serviceObserver = observer;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        a.a("");
        Observer<ConferenceBinder> observer = this.serviceObserver;
        if (observer != null) {
            this.binder.removeObserver(observer);
        }

        // After this, onStart and onStop find no activity and skip binding and unbinding.
        this.contextRef.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        a.a("");
        FragmentActivity activity = (FragmentActivity) this.contextRef.get();
        if (activity != null) {
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
            // running.
            activity.bindService(new Intent(activity, ConferenceConnectionService.class), this.serviceConnection, 1);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        a.a("");
        // Android does not call onServiceDisconnected for a normal unbind, so the binder is
        // cleared here to keep observers from holding a stale one.
        this.binder.setValue(null);
        FragmentActivity activity = (FragmentActivity) this.contextRef.get();
        if (activity != null) {
            activity.unbindService(this.serviceConnection);
        }

    }
}
