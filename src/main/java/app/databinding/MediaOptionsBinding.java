/*
 * Inflates the media options layout without a parent and keeps typed references to its button list
 * and disabled-actions hint. The root is returned unattached, so the caller must add it to a
 * container. Lookups run in order and the first missing child aborts with an exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class MediaOptionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView buttonsList;

  @NonNull
  public final TextView hintActionsDisabled;

  private MediaOptionsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView buttonsList,
      @NonNull TextView hintActionsDisabled) {
    this.rootView = rootView;
    this.buttonsList = buttonsList;
    this.hintActionsDisabled = hintActionsDisabled;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes are not converted into layout parameters;
    // whichever container later receives the view supplies them.
    View rootView = inflater.inflate(R.layout.fragment_media_options, null, false);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonsList;
      RecyclerView buttonsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (buttonsList == null) {
        break missingId;
      }

      // The root cast comes after the list lookup, so a missing list is reported before a root of
      // the wrong type would fail.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.hintActionsDisabled;
      TextView hintActionsDisabled = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintActionsDisabled == null) {
        break missingId;
      }

      return new MediaOptionsBinding(frameLayout, buttonsList, hintActionsDisabled);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if the hint is missing but the list exists, the message names
    // hintActionsDisabled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
