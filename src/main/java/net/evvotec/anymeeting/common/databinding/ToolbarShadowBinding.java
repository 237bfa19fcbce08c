/*
 * Binds the toolbar_shadow layout, whose root AppBarLayout must contain a Toolbar with id toolbar.
 * inflate creates the views and hands them to bind, which either returns a binding or throws
 * NullPointerException naming the missing id.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class ToolbarShadowBinding implements ViewBinding {
  private final AppBarLayout rootView;

  public final AppBarLayout appbar;

  public final Toolbar toolbar;

  private ToolbarShadowBinding(AppBarLayout rootView, AppBarLayout appbar, Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.toolbar = toolbar;
  }

  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, layout parameters declared on the root in XML are not applied.
   */
  public static ToolbarShadowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToolbarShadowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.toolbar_shadow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToolbarShadowBinding bind(View rootView) {
    int id;
    // Breaking out of this block leaves id holding the missing view's id for the error message
    // below.
    missingId: {
      final AppBarLayout appbar = (AppBarLayout) rootView;
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root itself is the app bar, so getRoot and appbar return the same object.
      return new ToolbarShadowBinding(appbar, appbar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
