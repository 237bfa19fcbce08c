/*
 * Applies settings LiveData values to MeetingSettingsFragment through its static helpers, one
 * instance per observed stream. caseId selects both the helper and the expected value type.
 * Booleans feed updateVisibilityFlags and setFirstSwitchChecked, ResourceText2 values feed the
 * info and hint texts, and an IndexedStringArrayText feeds the label text.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings;

import androidx.lifecycle.Observer;

import app.text2.IndexedStringArrayText;
import app.text2.ResourceText2;

public final class MeetingSettingsObserverF implements Observer {
    public final int caseId;
    public final MeetingSettingsFragment fragment;

    public MeetingSettingsObserverF(MeetingSettingsFragment meetingSettingsFragment, int i) {
        this.caseId = i;
        this.fragment = meetingSettingsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Ids 1 and 2 share the ResourceText2 type but write to different targets. Ids 4 and above
        // reach setTextFromLabel, so a value of any other type there throws ClassCastException.
        switch (this.caseId) {
            case 0:
                MeetingSettingsFragment.updateVisibilityFlags(this.fragment, (Boolean) obj);
                break;
            case 1:
                MeetingSettingsFragment.setInfoText(this.fragment, (ResourceText2) obj);
                break;
            case 2:
                MeetingSettingsFragment.setHintText(this.fragment, (ResourceText2) obj);
                break;
            case 3:
                MeetingSettingsFragment.setFirstSwitchChecked(this.fragment, (Boolean) obj);
                break;
            default:
                MeetingSettingsFragment.setTextFromLabel(this.fragment, (IndexedStringArrayText) obj);
                break;
        }
    }
}
