package heap.android.tracking;

import enums.EnumHashes;

import java.util.WeakHashMap;

/**
 * Holds the current and previous page state of a view. Instances are kept in a static
 * WeakHashMap keyed by the view they belong to.
 */
public final class ViewStateTracker {
  // Expose information back outward for events:
  private Object tag = null;
  private int index = 0;
  private Object previousTag = null;
  /**
   * -1 means no page has been set yet; setPage() overwrites it with the prior index, which starts
   * at 0.
   */
  private int previousIndex = -1;
  private boolean selected = false;
  private boolean hidden = false;
  private boolean fresh = true;
  private static final WeakHashMap<Object, ViewStateTracker> instances = new WeakHashMap<>();

  /** Connect the given state to the given view/fragment/whatever. */
  static void register(Object target, ViewStateTracker state) {
    // The first registration wins: a later tracker for the same target is dropped, so both pager
    // listeners share one tracker.
    if (!instances.containsKey(target)) instances.put(target, state);
  }

  /** Record the newly displayed page, keeping the previous one. */
  public void setPage(int index, Object tag) {
    // Previous values must be saved before the current ones are overwritten.
    this.previousIndex = this.index;
    this.previousTag = this.tag;
    this.index = index;
    this.tag = tag;
    this.fresh = false;
    // A new page clears selected, but hidden is never reset here, so it stays true once set.
    this.selected = false;
  }

  /** Tell this tracker which page state was reported. */
  public void onPageState(int state) {
    // 1: page selected, 2: page hidden
    switch (ActionMapping.ordinalMap[EnumHashes.ordinal(PageStates.of(state))]) {
      // Codes come from ActionMapping.ordinalMap; entries left unset stay 0 and fall to default.
      case 1:
        selected = true;
        break;
      case 2:
        hidden = true;
        break;
      default:
        break;
    }
  }

  /** Fetch the tracker corresponding to the given view/fragment/etc. */
  public static ViewStateTracker forView(Object target) { return instances.get(target); }

  /** @return the tag of the currently displayed page. */
  public Object getTag() { return tag; }
  /** @return the index of the currently displayed page. */
  public int getIndex() { return index; }

  /** @return the tag of the previously displayed page. */
  public Object getPreviousTag() { return previousTag; }
  /** @return the index of the previously displayed page. */
  public int getPreviousIndex() { return previousIndex; }

  /** @return true if a selected state was reported since the current page was set. */
  public boolean isSelected() { return selected; }
  /** @return true until a page has been set. */
  public boolean isFresh() { return fresh; }
}
