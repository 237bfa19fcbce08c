package net.evvotec.anymeeting.ui.features.settings.features.advancedsettings;

import net.evvotec.anymeeting.common.ui.HiltEntryFragment;

/** Hilt base of AdvancedSettingsFragment, which has no injected members: see HiltEntryFragment. */
public abstract class Hilt_AdvancedSettingsFragment extends HiltEntryFragment {
}
