/*
 * Turns Android activity lifecycle callbacks into Event messages and passes each to dispatch.
 * Every callback first calls g on the tracker and then builds an event of the matching type, with
 * the Activity as its data. The save-instance-state callback only calls g and dispatches nothing.
 * A stop caused by a configuration change sends CONFIGURATION_CHANGE_STARTED before
 * ACTIVITY_STOPPED, so subscribers can tell it apart from a real stop. Each callback catches any
 * Throwable except ThreadDeath and passes it to reportCrash, so failures stay inside the callback.
 */
package heap.android.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import events.Event;
import events.Event.EventType;
import events.EventDispatcher;
import events.HeapCrashHandler;

/** This class just forwards on events signaling changes in activity-based lifecycle. */
public final class ActivityLifecycleForwarder
    implements Application.ActivityLifecycleCallbacks, EventDispatcher {
  /**
   * Its g method is called at the start of each callback, before any event is built.
   */
  private final com.heapanalytics.android.internal.u_2 tracker;

  public ActivityLifecycleForwarder(com.heapanalytics.android.internal.u_2 tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    try {
      tracker.g();
      Event msg = Event.create(EventType.ACTIVITY_CREATED);
      msg.withData(activity);
      dispatch(msg);
    } catch (ThreadDeath death) {
      // ThreadDeath is rethrown so a thread stop still takes effect; only other throwables are
      // swallowed and reported.
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    try {
      tracker.g();
      Event msg = Event.create(EventType.ACTIVITY_DESTROYED);
      msg.withData(activity);
      dispatch(msg);
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    try {
      tracker.g();
      Event msg = Event.create(EventType.ACTIVITY_PAUSED);
      msg.withData(activity);
      dispatch(msg);
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    try {
      tracker.g();
      Event msg = Event.create(EventType.ACTIVITY_RESUMED);
      msg.withData(activity);
      dispatch(msg);
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    try {
      tracker.g();
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    try {
      tracker.g();
      Event msg = Event.create(EventType.ACTIVITY_STARTED);
      msg.withData(activity);
      dispatch(msg);
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    try {
      // The stop logic lives in dispatchStopped, so the configuration-change check and both
      // dispatches run inside this one try.
      dispatchStopped(activity);
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  private void dispatchStopped(Activity source) {
    tracker.g();

    final Event transitionStarted;
    // A stop caused by a configuration change is announced before the stop itself.
    if (source.isChangingConfigurations()) {
      transitionStarted = Event.create(EventType.CONFIGURATION_CHANGE_STARTED);
      // ActivityTransitionHandler sets its configChanging flag on this type. With that flag set,
      // the stop that follows sends no APP_BACKGROUNDED and the next start sends no
      // APP_FOREGROUNDED.
      dispatch(transitionStarted);
    }

    Event msg = Event.create(EventType.ACTIVITY_STOPPED);
    msg.withData(source);
    dispatch(msg);
  }
}
