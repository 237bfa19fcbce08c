/*
 * Inflates the meeting chat layout without a parent and keeps the editor's nested binding, the
 * empty-state group, the message list and the progress bar. Included layouts are found as plain
 * views and then bound with their own binding classes: the app bar's binding is created and
 * dropped, the editor's is kept. The empty image and text must be present but are not stored, so
 * callers reach them through the group or by id. Any missing child, checked in a fixed order,
 * aborts with an exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class MeetingChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChatEntryFieldBinding editorLayout;

  @NonNull
  public final Group emptyViewsGroup;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final ProgressBar progress;

  private MeetingChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChatEntryFieldBinding editorLayout, @NonNull Group emptyViewsGroup,
      @NonNull RecyclerView messagesList, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.editorLayout = editorLayout;
    this.emptyViewsGroup = emptyViewsGroup;
    this.messagesList = messagesList;
    this.progress = progress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingChatBinding inflate(@NonNull LayoutInflater inflater) {
    // The root stays unattached; the caller adds it to a container.
    View rootView = inflater.inflate(R.layout.fragment_meeting_chat, null, false);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      // The included app bar is found as a plain View because its own binding class, not this one,
      // knows its inner structure.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The returned binding is not stored; whatever the included layout needs is reached only
      // through this local call.
      AppBarToolbarBinding.bind(appbar);

      id = R.id.editorLayout;
      View editorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editorLayout == null) {
        break missingId;
      }
      // The editor's binding is the value stored in editorLayout, so its inner views are reached
      // through that nested object rather than through fields here.
      ChatEntryFieldBinding editorLayoutBinding = ChatEntryFieldBinding.bind(editorLayout);

      // The empty image and text must exist for binding to succeed even though only
      // emptyViewsGroup is kept.
      id = R.id.emptyImage;
      ImageView emptyImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.emptyViewsGroup;
      Group emptyViewsGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (emptyViewsGroup == null) {
        break missingId;
      }

      id = R.id.messagesList;
      RecyclerView messagesList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Argument order must match the constructor exactly; the root cast happens only after all
      // seven lookups succeed.
      return new MeetingChatBinding((ConstraintLayout) rootView, editorLayoutBinding,
          emptyViewsGroup, messagesList, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If the app bar is present but the editor is missing, the later lookups never run and the
    // message names editorLayout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
