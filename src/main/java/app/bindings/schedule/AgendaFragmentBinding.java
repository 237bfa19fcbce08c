/*
 * Inflates the agenda layout, checks that its required children exist and keeps the root and the
 * text input for callers. inflate sets i to each ID before looking it up, so the exception names
 * the first view that is missing; getRoot and getRootLayout return the same root.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.databinding.ToolbarShadowBinding;

public final class AgendaFragmentBinding implements ViewBinding {

    private final ConstraintLayout rootLayout;
    public final EditText agendaInput;

    private AgendaFragmentBinding(ConstraintLayout constraintLayout, EditText editText) {
        this.rootLayout = constraintLayout;
        this.agendaInput = editText;
    }

    public static AgendaFragmentBinding inflate(LayoutInflater layoutInflater) {
        // With no parent and attachToRoot false, the view stays detached and the caller must add
        // the root to a container.
        View viewInflate = layoutInflater.inflate(R.layout.agenda_fragment, null, false);
        int i = R.id.agendaInput;
        EditText editText = (EditText) ViewBindings.findChildViewById(viewInflate, R.id.agendaInput);
        if (editText != null) {
            i = R.id.toolbar_layout;
            View toolbarLayout = ViewBindings.findChildViewById(viewInflate, R.id.toolbar_layout);
            if (toolbarLayout != null) {
                // The toolbar binding that bind returns is not stored; only the agenda input is
                // exposed as a field.
                ToolbarShadowBinding.bind(toolbarLayout);
                return new AgendaFragmentBinding((ConstraintLayout) viewInflate, editText);
            }
        }
        // Example: if agendaInput is present but toolbar_layout is not, i was last set to
        // toolbar_layout, so the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    public final ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
