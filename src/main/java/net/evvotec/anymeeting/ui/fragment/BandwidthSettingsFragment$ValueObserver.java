/*
 * Observer for the two comment texts of the bandwidth settings screen: index 0 writes each new
 * String into meetingQualityComment and index 1 into cellularQualityComment of the owning
 * BandwidthSettingsFragment.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import g.s.c.k;

import net.serverdata.newmeeting.R;

public final class BandwidthSettingsFragment$ValueObserver<T> implements Observer {
    // 0 updates the meeting quality comment, 1 the cellular quality comment
    public final int index;
    public final Object owner;

    public BandwidthSettingsFragment$ValueObserver(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object o) {
        // The text view comes from the fragment's view cache, so this must run while the fragment
        // has a view; a null string is passed through, and TextView shows null as empty text.
        int i = index;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            String it = (String) o;
            TextView cellularQualityComment = (TextView) ((BandwidthSettingsFragment) owner).getCachedView(R.id.cellularQualityComment);
            k.d(cellularQualityComment, "cellularQualityComment");
            cellularQualityComment.setText(it);
            return;
        }
        String it = (String) o;
        TextView meetingQualityComment = (TextView) ((BandwidthSettingsFragment) owner).getCachedView(R.id.meetingQualityComment);
        k.d(meetingQualityComment, "meetingQualityComment");
        meetingQualityComment.setText(it);
    }
}
