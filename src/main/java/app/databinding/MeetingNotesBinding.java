/*
 * Inflates the meeting notes layout without a parent and keeps typed references to its progress
 * bar and notes web view. The included app bar must exist and is passed to its own binding class,
 * whose result is discarded. Lookups run in order and the first missing child aborts with an
 * exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.notes.view.NotesWebView;

public final class MeetingNotesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final NotesWebView webView;

  private MeetingNotesBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progress,
      @NonNull NotesWebView webView) {
    this.rootView = rootView;
    this.progress = progress;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingNotesBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned unattached; the caller adds it to a container.
    View rootView = inflater.inflate(R.layout.fragment_meeting_notes, null, false);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The app bar's binding is created only for this call; no reference to it is kept.
      AppBarToolbarBinding.bind(appbar);

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.webView;
      // The view under this id must be a NotesWebView, otherwise the cast throws
      // ClassCastException.
      NotesWebView webView = (NotesWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new MeetingNotesBinding((ConstraintLayout) rootView, progress, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If the app bar is missing, neither later view is looked up and the message names appbar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
