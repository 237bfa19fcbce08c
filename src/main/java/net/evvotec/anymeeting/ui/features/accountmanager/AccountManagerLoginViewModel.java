/*
 * Holds the login screen's check for an existing account: checkAccountExists asks the
 * AuthInteractor whether an account is active and, if so, posts an Event carrying an error string
 * resource, which the screen observes through getAccountExistsError.
 */
package net.evvotec.anymeeting.ui.features.accountmanager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import domain.interactors.AuthInteractor;
import app.livedata3.Event;
import net.serverdata.newmeeting.R;

public final class AccountManagerLoginViewModel extends ViewModel {
    private final AuthInteractor accountRepository;
    private final MutableLiveData<Event<Integer>> accountExistsError = new MutableLiveData<>();

    public AccountManagerLoginViewModel(AuthInteractor accountRepository) {
        this.accountRepository = accountRepository;
    }

    public final void checkAccountExists() {
        if (this.accountRepository.hasActiveAccount()) {
            // setValue requires the main thread; with no active account nothing is emitted and the
            // previous value stays.
            this.accountExistsError.setValue(new Event<>(R.string.login_error_account_exists));
        }
    }

    public final MutableLiveData<Event<Integer>> getAccountExistsError() {
        return this.accountExistsError;
    }
}
