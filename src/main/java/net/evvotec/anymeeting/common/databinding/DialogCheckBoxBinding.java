/*
 * Binds the dialog_check_box layout, a FrameLayout holding one CheckBox, to typed fields. Both
 * inflate overloads build the view and hand it to bind, which looks the child up by ID and fails
 * fast if it is absent.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class DialogCheckBoxBinding implements ViewBinding {
    public final CheckBox checkBox;
    private final FrameLayout rootView;

    private DialogCheckBoxBinding(FrameLayout frameLayout, CheckBox checkBox) {
        this.rootView = frameLayout;
        this.checkBox = checkBox;
    }

    public static DialogCheckBoxBinding bind(View view) {
        int i = R.id.checkBox;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(view, i);
        if (checkBox != null) {
            return new DialogCheckBoxBinding((FrameLayout) view, checkBox);
        }
        // Reached only when the checkBox child is missing; the message gives that ID's resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static DialogCheckBoxBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static DialogCheckBoxBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflates with attachToRoot false and adds the view by hand when z is true, so bind
        // always receives the inflated root itself; z true with a null parent throws
        // NullPointerException.
        View inflate = layoutInflater.inflate(R.layout.dialog_check_box, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
