/*
 * Same behaviour as ViewPagerPageListener. The constructor registers a ViewStateTracker for the
 * pager unless one exists already, and a forwards each page state to that tracker while isDisabled
 * is false. b does nothing.
 */
package heap.android.tracking;

import androidx.viewpager.widget.ViewPager;

import events.HeapCrashHandler;

import java.util.Objects;

/**
 * Page listener that passes page state changes on to the pager's {@link ViewStateTracker}.
 */
public final class ViewPagerTracker implements ViewPager.g_2 {
  private final ViewPager pager;
  private final TrackingGuard tracker;

  public ViewPagerTracker(ViewPager pager, TrackingGuard tracker) {
    this.pager = pager;
    this.tracker = tracker;
    ViewStateTracker.register(pager, new ViewStateTracker());
  }

  @Override
  public void a(int i) {
    try {
      // Any guard other than a non-null TrackingSuppressor throws here; the caught exception is
      // reported and the state is skipped.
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
