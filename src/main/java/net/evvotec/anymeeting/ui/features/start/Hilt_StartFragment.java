package net.evvotec.anymeeting.ui.features.start;

import net.evvotec.anymeeting.common.ui.HiltEntryFragment;

/** Hilt base of StartFragment, which has no injected members: see HiltEntryFragment. */
public abstract class Hilt_StartFragment extends HiltEntryFragment {
}
