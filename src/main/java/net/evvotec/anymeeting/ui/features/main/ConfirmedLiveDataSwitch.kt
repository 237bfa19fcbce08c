/*
 * Chooses the navigation source by confirmation: true yields the view model's navigationRequests,
 * false a fresh MutableLiveData holding no value.
 */
package net.evvotec.anymeeting.ui.features.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.Event
import launcher.NavigationData

internal class ConfirmedLiveDataSwitch(private val viewModel: MainActivityViewModel) : (Boolean) -> LiveData<Event<NavigationData>> {
    override fun invoke(confirmed: Boolean): LiveData<Event<NavigationData>> {
        return if (confirmed) viewModel.navigationRequests  else MutableLiveData();
    }
}
