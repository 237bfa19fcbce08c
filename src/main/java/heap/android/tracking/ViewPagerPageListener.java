/*
 * Registers a fresh ViewStateTracker for the pager when constructed and passes each state reported
 * through a to that tracker's onPageState; b ignores its arguments. register keeps any tracker
 * already present, so listeners on the same pager share the first tracker's state.
 */
package heap.android.tracking;

import androidx.viewpager.widget.ViewPager;

import events.HeapCrashHandler;

import java.util.Objects;

/**
 * Page listener that passes page state changes on to the pager's {@link ViewStateTracker}.
 */
public final class ViewPagerPageListener implements ViewPager.g_2 {
  private final ViewPager pager;
  private final TrackingGuard tracker;

  public ViewPagerPageListener(ViewPager pager, TrackingGuard tracker) {
    this.pager = pager;
    this.tracker = tracker;
    ViewStateTracker.register(pager, new ViewStateTracker());
  }

  @Override
  public void a(int i) {
    try {
      // Throws unless the guard is a non-null TrackingSuppressor; the state is then skipped and
      // the exception goes to reportCrash.
      Objects.requireNonNull((TrackingSuppressor) tracker);
      if (!HeapCrashHandler.isDisabled()) {
        ViewStateTracker.forView(pager).onPageState(i);
      }
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable ex) {
      HeapCrashHandler.reportCrash(ex);
    }
  }

  @Override
  public void b(int i, float v) {}
}
