/*
 * Inflates a list row whose whole layout is a single TextView, so the root and text fields hold
 * the same view object.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;

public final class ShortcutItemBinding implements ViewBinding {
    private final TextView rootView;
    public final TextView text;

    private ShortcutItemBinding(TextView textView, TextView textView2) {
        this.rootView = textView;
        this.text = textView2;
    }

    /**
     * Passing the parent lets the row get layout params from it while attachToRoot false keeps it
     * detached, as a RecyclerView adapter needs.
     */
    public static ShortcutItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.list_item_shortcut, viewGroup, false);
        // Fails with a NullPointerException whose message is rootView if inflation yields null.
        Objects.requireNonNull(inflate, "rootView");
        TextView textView = (TextView) inflate;
        return new ShortcutItemBinding(textView, textView);
    }

    /**
     * Same object as getRoot, but typed as a TextView.
     */
    public final TextView getRootView() {
        return this.rootView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
