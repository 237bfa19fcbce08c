/*
 * Wraps a TabHost's own tab-change listener: each change goes first to the delegate and is then
 * reported by calling m on the tracker, cast to h0_2, with the host and the tab id. Reporting is
 * skipped while HeapCrashHandler.isDisabled() is true. Any Throwable from reporting, except
 * ThreadDeath, goes to reportCrash.
 */
package heap.android.tracking;

import android.widget.TabHost;

import com.heapanalytics.android.internal.h0_2;

import events.HeapCrashHandler;

import java.util.Objects;

/**
 * Tab change listener that calls the delegate listener and then reports the change to the tracker.
 */
public final class TabChangeTracker implements TabHost.OnTabChangeListener {
  private final TabHost tabHost;
  private final com.heapanalytics.android.internal.l_2 tracker;
  private final TabHost.OnTabChangeListener delegate;
  private final TrackingGuard guard;

  public TabChangeTracker(TabHost tabHost, TabHost.OnTabChangeListener delegate, com.heapanalytics.android.internal.l_2 tracker, TrackingGuard guard) {
    this.tabHost = tabHost;
    this.delegate = delegate;
    this.tracker = tracker;
    this.guard = guard;
  }

  private void trackTab(String tabId) {
    // Throws unless the guard is a non-null TrackingSuppressor, and the tab is then not reported.
    Objects.requireNonNull((TrackingSuppressor) guard);
    if (!HeapCrashHandler.isDisabled()) {
      final com.heapanalytics.android.internal.l_2 t = tracker;
      final TabHost h = tabHost;
      ((h0_2) t).m(h, tabId);
    }
  }

  @Override
  public void onTabChanged(String tabId) {
    // The delegate runs outside the try, so its exceptions still reach the caller.
    if (delegate != null) delegate.onTabChanged(tabId);

    try {
      trackTab(tabId);
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable t) {
      HeapCrashHandler.reportCrash(t);
    }
  }
}
