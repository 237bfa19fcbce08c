/*
 * Inflates the meeting layout without a parent and checks that its navigation host and
 * notifications container exist. The binding keeps only the root; callers must look up the inner
 * views themselves. A missing child aborts with an exception naming the first absent id, checked
 * in a fixed order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.pager.view.NotificationsContainer;

public final class MeetingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private MeetingBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is not attached to anything; the caller owns adding it.
    View rootView = inflater.inflate(R.layout.fragment_meeting, null, false);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      // Both children are looked up only to confirm they exist, and neither reference is passed
      // on.
      id = R.id.meetingNavHostFragment;
      FragmentContainerView meetingNavHostFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (meetingNavHostFragment == null) {
        break missingId;
      }

      id = R.id.notificationsContainer;
      // Casting to NotificationsContainer fails with ClassCastException if the view under this id
      // is of another type.
      NotificationsContainer notificationsContainer = (NotificationsContainer) ViewBindings.findChildViewById(rootView, id);
      if (notificationsContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here, after both required children are found.
      return new MeetingBinding((ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
