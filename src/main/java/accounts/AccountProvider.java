package accounts;

import android.accounts.Account;

import androidx.lifecycle.LiveData;

import app.auth.Token;

/**
 * Access to the device account for the signed-in user.
 */
public interface AccountProvider {
    Object getAccountManager();

    Object getAuthenticator();

    Account createAccount(Token token);

    Account getCurrentAccount();

    Account findAccount(String email);

    LiveData<Boolean> isLoggedIn();
}
