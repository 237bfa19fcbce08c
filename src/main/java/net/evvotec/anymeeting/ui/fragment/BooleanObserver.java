/*
 * Pushes boolean LiveData values from the settings view model onto views of a
 * MeetingSettingsFragment. The type code chooses the target view and whether the value drives
 * selection, visibility or a switch's checked state. Views come from the fragment's getCachedView,
 * which returns null once the fragment's view is gone.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;

import net.serverdata.newmeeting.R;

public final class BooleanObserver<T> implements Observer {
    /**
     * 0 recording selected, 1 recording visibility, 2 noise-cancellation row visibility, 3 lock
     * selected, 4 blur switch checked, 5 mute-all visibility; any other code throws a
     * NullPointerException.
     */
    public final int type;
    public final Object fragment;

    @Override
    public final void onChanged(Object p0) {
        // b starts at 0 (View.VISIBLE) and is reused as the visible value in cases 1 and 5, while
        // case 2 overwrites it.
        byte b = 0;
        switch (type) {
            case 0: {
                Boolean p = (Boolean) p0;
                ImageView imageView = (ImageView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.btnRecording);
                imageView.setSelected(p.booleanValue());
                return;
            }
            case 1: {
                Boolean p = (Boolean) p0;
                // 8 is View.GONE: true replaces it with 0 so the button shows, and false hides it
                // without keeping its space.
                byte b1 = 8;
                ImageView imageView = (ImageView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.btnRecording);
                if (p.booleanValue())
                    b1 = b;
                imageView.setVisibility(b1);
                return;
            }
            case 2: {
                Boolean p = (Boolean) p0;
                RelativeLayout relativeLayout = (RelativeLayout) ((MeetingSettingsFragment) fragment).getCachedView(R.id.noiseCancellation);
                b = 8;
                if (p.booleanValue())
                    b = 0;
                relativeLayout.setVisibility(b);
                return;
            }
            case 3: {
                Boolean p = (Boolean) p0;
                ImageView imageView = (ImageView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.btnLock);
                // Only this case accepts a null value, treating it as unlocked; the other cases
                // unbox p0 directly and need it non-null.
                boolean bool = false;
                if (p != null)
                    bool = p.booleanValue();
                imageView.setSelected(bool);
                return;
            }
            case 4: {
                Boolean p = (Boolean) p0;
                SwitchCompat switchCompat = (SwitchCompat) ((MeetingSettingsFragment) fragment).getCachedView(R.id.backgroundBlur);
                switchCompat.setChecked(p.booleanValue());
                return;
            }
            case 5: {
                Boolean p = (Boolean) p0;
                byte b1 = 8;
                TextView textView = (TextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.muteAll);
                if (p.booleanValue())
                    b1 = b;
                textView.setVisibility(b1);
                return;
            }
        }
        throw null;
    }

    public BooleanObserver(int i, Object object) {
        this.type = i;
        this.fragment = object;
    }

}
