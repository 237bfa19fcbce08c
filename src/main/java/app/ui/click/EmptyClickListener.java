/*
 * Shared click listener that leaves the view untouched; its onClick only reads a static fragment
 * id.
 */
package app.ui.click;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    private EmptyClickListener() {}

    @Override
    public final void onClick(View v) {
        int fragmentId = BaseFragment2.fragmentId;
    }
}
