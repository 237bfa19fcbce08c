/*
 * Runs the tracker's fragment calls on the main thread by posting them to a Handler on the main
 * looper. attachAndReport calls f once the fragment's view is in a window. It posts at once if the
 * view already has a window token, or else waits in a one-shot attach listener; a fragment with no
 * view is ignored. dispatchFirst, dispatchDetach and dispatchResume post e, g and h through
 * CreatedTask, an inline Runnable and HiddenTask.
 */
package heap.android.tracking;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class MainThreadDispatcher {
  private final Handler handler;
  /**
   * Package-visible so that CreatedTask and HiddenTask can reach it through their owner field.
   */
  final com.heapanalytics.android.internal.w_2 tracker;

  public MainThreadDispatcher(com.heapanalytics.android.internal.w_2 tracker) {
    this.handler = new Handler(Looper.getMainLooper());
    this.tracker = tracker;
  }

  public void attachAndReport(final FragmentKey fragment) {
    final View target = fragment.getView();
    if (target == null) return;
    // Report right away if the view is attached, otherwise once it gets attached.
    if (target.getWindowToken() != null) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              tracker.f(fragment);
            }
          });
    } else {
      target.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              try {
                tracker.f(fragment);
              } finally {
                // Removed in finally, so f runs for the first attach only, even if f throws.
                target.removeOnAttachStateChangeListener(this);
              }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
          });
    }
  }

  public void dispatchFirst(final FragmentKey fragment) {
    handler.post(new CreatedTask(this, fragment));
  }

  public void dispatchDetach(final FragmentKey fragment) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            tracker.g(fragment);
          }
        });
  }

  public void dispatchResume(final FragmentKey fragment) {
    handler.post(new HiddenTask(this, fragment));
  }
}
