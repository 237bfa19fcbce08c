/*
 * Exposes the conference state of the bound connection service as LiveData and as a Flow, and ties
 * the service binding to whoever observes that state. The inner mediator switches to the
 * connection's conferenceState LiveData whenever service changes. When there is no connection, it
 * falls back to a holder of null. Each observer added to or removed from the mediator also adds or
 * removes this object as a binding user, through a remembered context if there is one, or else
 * through the owner's lifecycle.
 */
package net.evvotec.anymeeting.meeting.api

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.asFlow
import app.meeting2.ConferenceState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import java.lang.ref.WeakReference

class MeetingStateObserver : ConferenceServiceConnectionObserver(), IMeetingStateObserver {
    private val state = MeetingStateLiveData()

    override fun observeState(fragment: Fragment, observer: Observer<ConferenceState>) {
        state.observe(fragment, observer)
    }

    override fun observeState(activity: FragmentActivity, observer: Observer<ConferenceState>) {
        state.observe(activity, observer)
    }

    override fun getConferenceState(context: Context): Flow<ConferenceState> {
        return state.asFlow(context)
    }

    inner class MeetingStateLiveData : MediatorLiveData<ConferenceState>() {
        private val serviceState: LiveData<ConferenceState?> = Transformations.switchMap(service) {
            (it?.conferenceState as? LiveData<ConferenceState?>)
                ?: MutableLiveData<ConferenceState?>(null)
        }
        private var contextRef: WeakReference<Context>? = null

        init {
            addSource(serviceState) { value = it }
        }

        fun asFlow(context: Context): Flow<ConferenceState> {
            // Once a context is remembered, every later observe, observeForever and remove call
            // binds or unbinds through it. The library asFlow registers with observeForever, so
            // collecting binds and cancelling unbinds.
            contextRef = WeakReference(context)
            val flow = asFlow()
            // Drops the nulls emitted while no connection is bound.
            return flow.mapNotNull { it }
        }

        // With a known context the service binding is held until removed; otherwise it follows the owner's lifecycle
        override fun observe(owner: LifecycleOwner, observer: Observer<in ConferenceState>) {
            super.observe(owner, observer)
            contextRef?.get()?.also {
                this@MeetingStateObserver.observeForever(it)
            } ?: this@MeetingStateObserver.observe(owner.lifecycle)
        }

        override fun observeForever(observer: Observer<in ConferenceState>) {
            super.observeForever(observer)
            // Without a remembered context, a forever observer starts no binding.
            contextRef?.get()?.also { this@MeetingStateObserver.observeForever(it) }
        }

        override fun removeObserver(observer: Observer<in ConferenceState>) {
            super.removeObserver(observer)
            contextRef?.get()?.also { this@MeetingStateObserver.removeObserver(it) }
        }

        override fun removeObservers(owner: LifecycleOwner) {
            super.removeObservers(owner)
            contextRef?.get()?.also {
                this@MeetingStateObserver.removeObserver(it)
            } ?: this@MeetingStateObserver.removeObserver(owner.lifecycle)
        }
    }
}
