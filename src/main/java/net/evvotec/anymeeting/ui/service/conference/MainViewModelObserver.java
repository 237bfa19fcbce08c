/*
 * Copies each ConferenceBinder value it observes, including null when the service disconnects or
 * stops, into the LobbyViewModel's service-binder LiveData.
 */
package net.evvotec.anymeeting.ui.service.conference;

import androidx.lifecycle.Observer;

import net.evvotec.anymeeting.ui.viewmodel.main.LobbyViewModel;

final class MainViewModelObserver<T> implements Observer<ConferenceBinder> {
    final LobbyViewModel mainActivityViewModel;

    MainViewModelObserver(LobbyViewModel mainActivityViewModel) {
        this.mainActivityViewModel = mainActivityViewModel;
    }

    @Override
    public final void onChanged(ConferenceBinder binder) {
        this.mainActivityViewModel.getServiceBinder().setValue(binder);
    }
}
