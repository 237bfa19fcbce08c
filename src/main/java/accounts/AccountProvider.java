/*
 * Contract for the current account: create or delete it, store and read its token, and observe the
 * login state.
 */
package accounts;

import android.accounts.Account;

import androidx.lifecycle.LiveData;

import app.auth.Token;

public interface AccountProvider {
    Account createAccount(String userName);

    boolean deleteCurrentAccount();

    Account getCurrentAccount();

    Account saveToken(Token token);

    Token getToken();

    LiveData<Boolean> isLoggedIn();
}
