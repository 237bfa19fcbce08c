package net.evvotec.anymeeting.ui.features.settings.features.about;

import net.evvotec.anymeeting.common.ui.HiltEntryFragment;

/** Hilt base of AboutFragment, which has no injected members: see HiltEntryFragment. */
public abstract class Hilt_AboutFragment extends HiltEntryFragment {
}
