/*
 * Shares one binding to the conference connection service among several lifecycles or contexts by
 * counting users, and republishes the delivered connection on the public service LiveData. Create
 * and destroy calls attach and detach a forever observer that copies the internal binder into
 * service. Start and stop calls bind on the first start and clear and unbind on the last stop.
 * Lifecycle owners drive these through the DefaultLifecycleObserver callbacks, while
 * observeForever and removeObserver with a Context drive them directly and must be called in
 * pairs.
 */
package net.evvotec.anymeeting.meeting.api

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.meeting.di.MeetingDependencyHolder
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import java.util.concurrent.atomic.AtomicInteger

open class ConferenceServiceConnectionObserver :
    DefaultLifecycleObserver {
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The safe cast stores null when the IBinder is not an IBinderConferenceConnection;
            // setting value directly relies on Android delivering these callbacks on the main
            // thread.
            binder.value = service as? IBinderConferenceConnection
            logger.d("onServiceConnected " + className)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // An unexpected disconnect only clears the binder; the binding itself stays, so a
            // reconnect arrives through onServiceConnected again.
            binder.value = null
            logger.d("onServiceDisconnected")
        }
    }

    // Counts lifecycle creations sharing the binder observer
    private val refCounterBinder = AtomicInteger(0)
    // Counts starts sharing the service binding
    private val refCounterObserver = AtomicInteger(0)
    private val binder = MutableLiveData<IBinderConferenceConnection?>()
    private val logger =
        LoggerFactory.createLogger("ServiceConnectionObserver", "Service conference")
    /**
     * Forwards each binder change while attached; service keeps its last value once this observer
     * is removed.
     */
    private val serviceObserver = Observer<IBinderConferenceConnection?> { service.value = it }
    val service = MutableLiveData<IBinderConferenceConnection?>()

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        create()
    }

    private fun create() {
        logger.d("onCreate")
        // Only the first create attaches: the count going 0 to 1 attaches, 1 to 2 does nothing.
        if (refCounterBinder.getAndIncrement() == 0) {
            logger.d("(attaching observer)")
            binder.observeForever(serviceObserver)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        destroy()
    }

    private fun destroy() {
        logger.d("onDestroy")
        // The last destroy detaches, and service is not reset here.
        if (refCounterBinder.decrementAndGet() == 0) {
            binder.removeObserver(serviceObserver)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        start(getContext(owner))
    }

    /**
     * A fragment yields its context, which is null when it is not attached; any other owner type
     * gives null.
     */
    private fun getContext(owner: LifecycleOwner) = when (owner) {
        is Activity -> owner
        is Service -> owner
        is Fragment -> owner.context
        else -> null
    }

    private fun start(context: Context?) {
        logger.d("onStart " + context)
        if (context != null) {
            // Runs on every start that has a context, even when the binding already exists.
            MeetingDependencyHolder.init(context)
            if (refCounterObserver.getAndIncrement() == 0) {
                val bindResult =
                    context.bindService(
                        Intent(context, ConferenceConnectionService::class.java),
                        serviceConnection,
                        Context.BIND_AUTO_CREATE
                    )
                logger.d("onStart bindService: $bindResult")
                // A failed bind undoes the increment, so the next start tries to bind again.
                if (!bindResult) {
                    refCounterObserver.decrementAndGet()
                }
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        stop(getContext(owner))
    }

    private fun stop(context: Context?) {
        logger.d("onStop " + context)
        // Only the stop that balances the last start clears the binder and unbinds; with a null
        // context the count still drops but nothing is unbound.
        if (refCounterObserver.decrementAndGet() == 0) {
            // A normal unbind brings no onServiceDisconnected, so clearing here is what pushes
            // null through to service.
            binder.value = null
            logger.d("onStop unbindService")
            context?.unbindService(serviceConnection)
        }
    }

    /**
     * Each call makes its own one-shot observer; if service already holds a connection, the action
     * runs at once.
     */
    fun runWithService(action: (IBinderConferenceConnection) -> Unit) {
        val observer = ServiceObserver(action)
        observer.attach(service)
    }

    fun observe(fragment: Fragment) {
        observe(fragment.lifecycle)
    }

    fun observe(activity: FragmentActivity) {
        observe(activity.lifecycle)
    }

    protected fun observe(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    protected fun removeObserver(lifecycle: Lifecycle) {
        lifecycle.removeObserver(this)
    }

    /**
     * Takes one count on both counters without any lifecycle owner, and stays until removeObserver
     * with a context.
     */
    fun observeForever(context: Context) {
        create()
        start(context)
    }

    fun removeObserver(context: Context) {
        stop(context)
        destroy()
    }

    // Runs the action once with the first non-null service, then detaches
    private class ServiceObserver(
        private val action: (IBinderConferenceConnection) -> Unit
    ) : Observer<IBinderConferenceConnection?> {
        private var liveData: LiveData<IBinderConferenceConnection?>? = null

        fun attach(liveData: LiveData<IBinderConferenceConnection?>) {
            this.liveData = liveData
            // With a value already present the action runs at once and nothing is registered;
            // otherwise it waits as a forever observer.
            liveData.value?.let { action(it) } ?: liveData.observeForever(this)
        }

        override fun onChanged(connection: IBinderConferenceConnection?) {
            // Null updates, such as the one pushed on unbinding, are ignored and keep the observer
            // registered.
            connection ?: return
            action(connection)
            liveData?.removeObserver(this)
        }
    }
}
