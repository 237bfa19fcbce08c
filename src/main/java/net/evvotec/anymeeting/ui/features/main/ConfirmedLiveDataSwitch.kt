package net.evvotec.anymeeting.ui.features.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * When not confirmed, a fresh empty LiveData is returned so observers receive nothing.
 */
internal class ConfirmedLiveDataSwitch(private val viewModel: MainActivityViewModel) : (Boolean) -> LiveData<*> {
    override fun invoke(confirmed: Boolean): LiveData<*> {
        return if (confirmed) viewModel.navigationRequests  else MutableLiveData<Any?>();
    }
}
