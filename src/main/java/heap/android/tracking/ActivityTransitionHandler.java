/*
 * Counts started activities to tell foreground from background, and turns the lifecycle events
 * that onEvent receives into APP_FOREGROUNDED, APP_BACKGROUNDED and activity-transition events.
 * activeCount rises on each ACTIVITY_STARTED and falls on each ACTIVITY_STOPPED: going from 0 to 1
 * means foreground, and returning to 0 means background. The configChanging and initCompleted
 * flags make the next start count silently, so a rotation or a foreground already announced at
 * init is not reported again.
 */
package heap.android.tracking;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import events.Event;
import events.Event.EventType;
import events.EventDispatcher;
import events.EventSubscriber;

/** Determine if activities are in the foreground or background, and track config changes. */
public
final class ActivityTransitionHandler implements EventDispatcher, EventSubscriber {
  private static final String LOG_TAG = "HeapActivityTransitionHandler";

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private boolean transitioning, initCompleted, configChanging;
  private int activeCount = 0;
  private String currentActivityName = null;

  public void onEvent(final Event msg) {
    Log.d(LOG_TAG, "Received message: " + msg.getType().name());
    final Activity messageSource = (Activity) msg.getData();

    switch (msg.getType()) {
      case INIT_COMPLETED:
        // Until an activity has been created or started there is no name to send, so the
        // foreground announcement is left to the first ACTIVITY_STARTED.
        if (currentActivityName == null) break;

        initCompleted = true;

        final Event event = Event.create(EventType.APP_FOREGROUNDED);
        event.withData(currentActivityName);
        dispatch(event);

        // Clear the flag once the main thread gets to it.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // If an ACTIVITY_STARTED is handled before this runs, that start consumes the flag
            // instead and skips its own APP_FOREGROUNDED.
            initCompleted = false;
          }
        });

        break;
      case CONFIGURATION_CHANGE_STARTED:
        configChanging = true;
        break;
      case ACTIVITY_CREATED:
        currentActivityName = messageSource.getLocalClassName();
        break;
      case ACTIVITY_STARTED:
        currentActivityName = messageSource.getLocalClassName();

        // Example: a rotation's stop leaves activeCount at 0 with configChanging set, so this
        // start sends nothing and brings the count back to 1.
        boolean resumingActiveTransition = configChanging || initCompleted;
        configChanging = false;
        initCompleted = false;

        if (!resumingActiveTransition) {
          if (activeCount == 0) {
            Event msg2 =
                Event.create(EventType.APP_FOREGROUNDED);
            msg2.withData(currentActivityName);
            dispatch(msg2);
          } else {
            Event msg1 =
                Event.create(EventType.ACTIVITY_TRANSITION_STARTED);
            // Another activity is still started, so this is a move between activities; the flag
            // lets the next stop that leaves the count above 0 send the completion event.
            dispatch(msg1);
            transitioning = true;
          }
        }
        activeCount += 1;
        break;
      case ACTIVITY_STOPPED:
        activeCount -= 1;
        if (activeCount == 0) {
          // A stop during a configuration change keeps the app in the foreground; configChanging
          // stays set until the following start clears it.
          if (!configChanging) dispatch(Event.create(EventType.APP_BACKGROUNDED));
        } else if (transitioning) {
          Event msg2 =
              Event.create(
                  EventType.ACTIVITY_TRANSITION_COMPLETED);
          msg2.withData(currentActivityName);
          dispatch(msg2);
          transitioning = false;
        }
        break;
      default:
        Log.d(LOG_TAG, "Ignoring MessagePayload: " + msg.getType().name());
    }
  }
}
