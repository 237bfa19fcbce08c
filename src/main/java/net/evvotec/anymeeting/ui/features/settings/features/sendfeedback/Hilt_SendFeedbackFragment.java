package net.evvotec.anymeeting.ui.features.settings.features.sendfeedback;

import net.evvotec.anymeeting.common.ui.HiltEntryFragment;

/** Hilt base of SendFeedbackFragment, which has no injected members: see HiltEntryFragment. */
public abstract class Hilt_SendFeedbackFragment extends HiltEntryFragment {
}
