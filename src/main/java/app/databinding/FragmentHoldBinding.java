/*
 * Inflates fragment_hold and wraps its FrameLayout root. No child views are looked up, so there is
 * no bind, and the cast of the root is the only check.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

/**
 * Binding for fragment_hold: the hold screen, whose fragment looks up no views.
 */
public final class FragmentHoldBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentHoldBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHoldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives the root layout params built by
    // parent without adding it to parent. The root is added only when attachToParent asks, and a
    // null parent leaves the root's layout_ attributes unused.
    View root = inflater.inflate(R.layout.fragment_hold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentHoldBinding((FrameLayout) root);
  }
}
