/*
 * Binds the toolbar_transparent layout, and differs from the shadow variant only in which layout
 * resource it inflates. bind needs the root to be an AppBarLayout, or it throws
 * ClassCastException. It also needs a descendant Toolbar with id toolbar, or it throws
 * NullPointerException carrying that id's resource name.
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

public final class ToolbarTransparentBinding implements ViewBinding {
  private final AppBarLayout rootView;

  public final AppBarLayout appbar;

  public final Toolbar toolbar;

  private ToolbarTransparentBinding(AppBarLayout rootView, AppBarLayout appbar, Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.toolbar = toolbar;
  }

  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }

  public static ToolbarTransparentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToolbarTransparentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not passed to inflate; the view is added to parent afterwards, so a true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_transparent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToolbarTransparentBinding bind(View rootView) {
    int id;
    missingId: {
      final AppBarLayout appbar = (AppBarLayout) rootView;
      id = R.id.toolbar;
      // findChildViewById searches only below the root, so a root that is itself the toolbar would
      // not match.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView and appbar are one instance, passed twice.
      return new ToolbarTransparentBinding(appbar, appbar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
