package heap.android.tracking;

import android.app.Activity;
import android.view.View;

import com.heapanalytics.android.internal.EventProtos;

/**
 * A hashable key for a fragment, so we don't double-dispatch things. Equality and hashing are
 * based on the object returned by {@link #getKey()}.
 */
public abstract class FragmentKey {
  /** @return true if the fragment has been created but not destroyed. */
  public abstract boolean isAdded();

  /** @return true if the fragment is currently hidden. */
  public abstract boolean isHidden();

  /** @return this fragment's current root view, if it's attached in the view hierarchy. */
  public abstract View getView();

  public abstract EventProtos.FragmentInfo getFragmentInfo();

  public abstract Activity getActivity();

  /**
   * @return a unique, hashable object associated with the fragment.
   */
  protected abstract Object getKey();

  @Override
  public final int hashCode() {
    // A null key hashes to 0.
    Object key = getKey();
    return key != null ? key.hashCode() : 0;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof FragmentKey)) return false;
    FragmentKey other = (FragmentKey) obj;
    // Keys are compared by identity, not equals(), so two keys hash the same only if getKey()
    // returns the same object.
    return getKey() == other.getKey();
  }
}
