/*
 * Lifecycle observer that, once registered with an androidx Lifecycle, reacts to each of six
 * lifecycle events by passing j.a.a.a a string made of the event word, a space and the tag given
 * at construction. For tag "home" a pause produces "pause home".
 */
package net.evvotec.anymeeting.janus.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import g.s.c.k;

public final class LifecycleLogger implements LifecycleObserver {
    private final String tag;

    /**
     * The tag is kept for the observer's whole life and is appended to the message of every event.
     */
    public LifecycleLogger(String tag) {
        k.e(tag, "tag");
        this.tag = tag;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void onCreate() {
        j.a.a.a("create " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        j.a.a.a("destroy " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        j.a.a.a("pause " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        j.a.a.a("resume " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        j.a.a.a("start " + this.tag);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        j.a.a.a("stop " + this.tag);
    }
}
