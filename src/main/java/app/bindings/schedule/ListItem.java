/*
 * Inflates the calendar placeholder row, a shimmer layout, and checks that six child views exist
 * without keeping any of them. Only the shimmer root is exposed, so callers work with the row as a
 * whole.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;

public final class ListItem implements ViewBinding {

    private final ShimmerFrameLayout rootLayout;

    private ListItem(ShimmerFrameLayout shimmerFrameLayout) {
        this.rootLayout = shimmerFrameLayout;
    }

    public static ListItem inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The parent supplies layout params, but because attachToRoot is false the row is not
        // added to it.
        View viewInflate = layoutInflater.inflate(R.layout.list_item_calendar_placeholder, viewGroup, false);
        int i = R.id.duration;
        // These lookups only check that each view is present; their results are dropped.
        if (ViewBindings.findChildViewById(viewInflate, R.id.duration) != null) {
            i = R.id.meetingHost;
            if (ViewBindings.findChildViewById(viewInflate, R.id.meetingHost) != null) {
                i = R.id.meetingTitle;
                if (ViewBindings.findChildViewById(viewInflate, R.id.meetingTitle) != null) {
                    i = R.id.name;
                    if (ViewBindings.findChildViewById(viewInflate, R.id.name) != null) {
                        i = R.id.startBtn;
                        if (ViewBindings.findChildViewById(viewInflate, R.id.startBtn) != null) {
                            i = R.id.time;
                            if (ViewBindings.findChildViewById(viewInflate, R.id.time) != null) {
                                // All six checks passed; the cast requires the layout root to be a
                                // ShimmerFrameLayout.
                                return new ListItem((ShimmerFrameLayout) viewInflate);
                            }
                        }
                    }
                }
            }
        }
        // i tracks the current check, so a missing time view, the last one checked, is reported as
        // time.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    public final ShimmerFrameLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
