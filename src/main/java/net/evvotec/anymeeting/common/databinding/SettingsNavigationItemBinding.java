/*
 * Binds the settings_navigation_item layout: it inflates the layout or wraps an existing view,
 * then finds the framework title TextView and keeps both views. Both inflate overloads end in
 * bind, so every instance passes the same lookup and cast checks.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class SettingsNavigationItemBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  /**
   * Looked up by android.R.id.title, the platform id, not by an id from this module's R.
   */
  public final TextView title;

  private SettingsNavigationItemBinding(LinearLayoutCompat rootView, TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static SettingsNavigationItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsNavigationItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated detached and then attached by hand, so attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.settings_navigation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsNavigationItemBinding bind(View rootView) {
    TextView title = ViewBindings.findChildViewById(rootView, android.R.id.title);
    if (title == null) {
      String missingId = rootView.getResources().getResourceName(android.R.id.title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root that is not a LinearLayoutCompat fails here with ClassCastException.
    return new SettingsNavigationItemBinding((LinearLayoutCompat) rootView, title);
  }
}
