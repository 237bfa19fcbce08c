package net.evvotec.anymeeting.ui.features.settings.features.debugsettings;

import net.evvotec.anymeeting.common.ui.HiltEntryFragment;

/** Hilt base of DebugSettingsFragment, which has no injected members: see HiltEntryFragment. */
public abstract class Hilt_DebugSettingsFragment extends HiltEntryFragment {
}
