/*
 * Inflates the chat recipients layout without a parent and keeps typed references to its recipient
 * list and search toolbar. Both children are resolved in order; the first missing one aborts with
 * an exception naming it. The root is returned unattached for the caller to place.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.SearchToolbar;

public final class MeetingChatRecipientsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recipientsList;

  @NonNull
  public final SearchToolbar searchToolbar;

  private MeetingChatRecipientsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recipientsList, @NonNull SearchToolbar searchToolbar) {
    this.rootView = rootView;
    this.recipientsList = recipientsList;
    this.searchToolbar = searchToolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingChatRecipientsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes are not applied until a container receives
    // the view.
    View rootView = inflater.inflate(R.layout.fragment_meeting_chat_recipients, null, false);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.recipientsList;
      RecyclerView recipientsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recipientsList == null) {
        break missingId;
      }

      id = R.id.searchToolbar;
      // The view under this id must be a SearchToolbar; a different view type fails with
      // ClassCastException instead of the missing-view exception.
      SearchToolbar searchToolbar = (SearchToolbar) ViewBindings.findChildViewById(rootView, id);
      if (searchToolbar == null) {
        break missingId;
      }

      // The root cast runs only after both children are found.
      return new MeetingChatRecipientsBinding((ConstraintLayout) rootView, recipientsList,
          searchToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If the list is absent, the search toolbar is not looked up and the message names
    // recipientsList.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
