/*
 * Writes string LiveData values from the settings view model into text views of a
 * MeetingSettingsFragment, with the type code choosing the view. Code 4 carries the meeting title
 * and also decides by orientation whether the title sits in the toolbar or in the info block, and
 * whether its edit icon shows.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.widgets.WrappedTextView;

public final class StringObserver<T> implements Observer {
    /**
     * 0 meeting URL, 1 video-quality comment, 2 video-codec comment, 3 noise-cancellation comment,
     * 4 title, 5 host name; any other code throws a NullPointerException.
     */
    public final int type;
    public final Object fragment;

    @Override
    public final void onChanged(Object p0) {
        switch (type) {
            case 0: {
                // setText takes the value as it is, so a null string shows as empty text.
                String it = (String) p0;
                TextView textView = (TextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.infoMeetingUrl);
                textView.setText(it);
                return;
            }
            case 1: {
                String it = (String) p0;
                TextView textView = (TextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.videoQualityComment);
                textView.setText(it);
                return;
            }
            case 2: {
                String it = (String) p0;
                TextView textView = (TextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.videoCodecComment);
                textView.setText(it);
                return;
            }
            case 3: {
                String it = (String) p0;
                TextView textView = (TextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.noiseCancellationComment);
                textView.setText(it);
                return;
            }
            case 4: {
                boolean b = MeetingSettingsFragment.isLandscapeOf((MeetingSettingsFragment) fragment);
                String it = (String) p0;
                // In landscape the title is shown in the toolbar instead of the info block
                if (b) {
                    // In landscape the title is passed to the toolbar's Z, and the inline title is
                    // emptied and hidden along with its edit icon, which leaves editing to the
                    // options menu that onCreate enables in landscape.
                    Toolbar toolbar = (Toolbar) ((MeetingSettingsFragment) fragment).getCachedView(R.id.toolbar);
                    toolbar.Z(it);
                    TextView textView = (WrappedTextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.infoTitle);
                    textView.setText("");
                    textView = (WrappedTextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.infoTitle);
                    textView.setVisibility(8);
                    View editView = (ImageView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.infoTitleEdit);
                    editView.setVisibility(8);
                } else {
                    // In portrait the toolbar text is cleared and the inline title is set, and the
                    // edit icon is shown only to hosts, so a non-host sees the title with no edit
                    // icon; the null checks cover a toolbar or title that getCachedView cannot
                    // find.
                    Toolbar toolbar = (Toolbar) ((MeetingSettingsFragment) fragment).getCachedView(R.id.toolbar);
                    if (toolbar != null) {
                        toolbar.Z("");
                    }
                    TextView textView = (WrappedTextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.infoTitle);
                    if (textView != null) {
                        textView.setText(it);
                    }
                    View editView = (ImageView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.infoTitleEdit);
                    editView.setVisibility(MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).isHost() ? 0 : 8);
                }
                return;
            }
            case 5: {
                String it = (String) p0;
                TextView textView = (TextView) ((MeetingSettingsFragment) fragment).getCachedView(R.id.infoHost);
                textView.setText(it);
                return;
            }
        }
        throw null;
    }

    /**
     * object must be a MeetingSettingsFragment, since every branch casts it.
     */
    public StringObserver(int i, Object object) {
        this.type = i;
        this.fragment = object;
    }

}
