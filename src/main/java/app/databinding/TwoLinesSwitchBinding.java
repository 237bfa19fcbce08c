/*
 * Inflates the two-line switch row into a parent, attaches it, and returns a binding over its
 * subtitle text and its switch. The single inflate both attaches the row and looks up its
 * children, so there is no separate bind step, and a parent is always required.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

/**
 * Binds view_two_lines_switch: the switch with its title and the subtitle below it.
 */
public final class TwoLinesSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final SwitchCompat titleSwitch;

  private TwoLinesSwitchBinding(@NonNull LinearLayout rootView, @NonNull TextView subtitle,
      @NonNull SwitchCompat titleSwitch) {
    this.rootView = rootView;
    this.subtitle = subtitle;
    this.titleSwitch = titleSwitch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoLinesSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflated unattached and then added, so root stays the row itself, which the lookups and
    // getRoot use.
    View root = inflater.inflate(R.layout.view_two_lines_switch, parent, false);
    parent.addView(root);
    int id;
    // A child that is not found breaks out with id still naming it; by then the row has already
    // been added to parent.
    missingId: {
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(root, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.titleSwitch;
      SwitchCompat titleSwitch = ViewBindings.findChildViewById(root, id);
      if (titleSwitch == null) {
        break missingId;
      }

      return new TwoLinesSwitchBinding((LinearLayout) root, subtitle, titleSwitch);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
