package net.evvotec.anymeeting.ui.features.settings.features.bandwidth;

import net.evvotec.anymeeting.common.ui.HiltEntryFragment;

/** Hilt base of BandwidthSettingsFragment, which has no injected members: see HiltEntryFragment. */
public abstract class Hilt_BandwidthSettingsFragment extends HiltEntryFragment {
}
