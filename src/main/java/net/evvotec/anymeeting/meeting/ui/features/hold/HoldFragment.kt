/*
 * Shows the hold screen as a fragment whose only addition is a view binding inflated from
 * FragmentHoldBinding.
 */
package net.evvotec.anymeeting.meeting.ui.features.hold

import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.FragmentHoldBinding

class HoldFragment : BaseFragment() {

    override val binding: FragmentHoldBinding by FragmentViewBindingProperty(FragmentHoldBinding::inflate)
}
