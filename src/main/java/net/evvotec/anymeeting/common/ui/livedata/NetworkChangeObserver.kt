/*
 * Calls the listener on the main thread whenever the system reports a default network as
 * available, but only between a resume and the next pause. A lifecycle added through register
 * drives onResume and onPause through onStateChanged. unregister detaches the lifecycle and also
 * drops the network callback at once. The registered flag is the only mutable state: it keeps the
 * single callback object from being registered twice, or unregistered when it is not registered.
 */
package net.evvotec.anymeeting.common.ui.livedata

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Tells its listener, on the main thread, each time a default network becomes available while it
 * is resumed: onResume registers the connectivity callback and onPause removes it. register(lifecycle)
 * lets the lifecycle call onResume and onPause.
 */
class NetworkChangeObserver(context: Context, private val listener: Listener) : LifecycleEventObserver {

    interface Listener {
        fun onNetworkAvailable()
    }

    /**
     * Null when the service is missing. onResume then never registers, and no events arrive.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    private val mainHandler = Handler(Looper.getMainLooper())
    private var registered = false

    /**
     * One instance is reused across resumes, so unregisterNetworkCallback receives the same object
     * that was registered.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // ConnectivityManager may call onAvailable off the main thread. Posting moves the
            // listener call onto the main looper.
            mainHandler.post { listener.onNetworkAvailable() }
        }
    }

    fun register(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    fun unregister(lifecycle: Lifecycle) {
        lifecycle.removeObserver(this)
        // Removing the observer alone would leave the callback registered if the lifecycle was
        // resumed, so it is dropped here as well.
        onPause()
    }

    fun onResume() {
        // A second resume while the callback is already registered does nothing.
        if (!registered && connectivityManager != null) {
            connectivityManager.registerDefaultNetworkCallback(callback)
            registered = true
        }
    }

    fun onPause() {
        if (registered) {
            connectivityManager?.unregisterNetworkCallback(callback)
            registered = false
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            else -> Unit
        }
    }
}
