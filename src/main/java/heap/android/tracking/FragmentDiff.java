/*
 * Pairs the set of added fragments with the set of removed ones; both sets are stored as given,
 * not copied, so the caller and this holder share them.
 */
package heap.android.tracking;

import com.heapanalytics.android.internal.EventProtos;

import java.util.Set;

/** Container for added and removed fragments. */
public final class FragmentDiff {
  public Set<EventProtos.FragmentInfo> getAdded() { return added; }
  public Set<EventProtos.FragmentInfo> getRemoved() { return removed; }

  private final Set<EventProtos.FragmentInfo> added, removed;

  public FragmentDiff(Set<EventProtos.FragmentInfo> added, Set<EventProtos.FragmentInfo> removed) {
    this.added = added;
    this.removed = removed;
  }
}
