package net.evvotec.anymeeting.ui.features.login;

import net.evvotec.anymeeting.common.ui.HiltEntryFragment;

/** Hilt base of LoginFragment, which has no injected members: see HiltEntryFragment. */
public abstract class Hilt_LoginFragment extends HiltEntryFragment {
}
