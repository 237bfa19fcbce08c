/*
 * Hosts the sign-in flow started for the Android account manager and answers the
 * AccountAuthenticatorResponse carried in the launching intent. onCreate sets a canceled result,
 * tells the response the request continues, observes the view model's error stream and then calls
 * start. A successful login arrives through finishWithResult and an error through the observer;
 * both answer the response, mark it answered and finish. onDestroy sends a cancel only when the
 * activity is finishing without either having happened. When the intent carries no response, every
 * answer is skipped and the activity only finishes.
 */
package net.evvotec.anymeeting.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import g.e_2;
import g.s.c.k;
import g.s.c.x;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.LoginResultHandler;
import net.evvotec.anymeeting.common.Resource;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactoryProducer;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;
import net.evvotec.anymeeting.ui.viewmodels.account.AccountManagerViewModel;

public final class AccountManagerLoginActivity extends AppCompatActivity implements LoginResultHandler {
    private final e_2 responseLazy;
    private final e_2 viewModel;
    // Set once the authenticator response has had its result or error, so it is answered once.
    private boolean responseAnswered;

    public AccountManagerLoginActivity() {
        super(R.layout.activity_account_manager);
        DefaultFactoryProducer supplier = DefaultFactoryProducer.activityInstance;
        // The view model is built on its first getValue call, which happens in onCreate, not in
        // this constructor.
        this.viewModel = new ViewModelLazy(x.b(AccountManagerViewModel.class), new ActivityViewModelFactory(0, this), supplier);
        // the authenticator response is read lazily from the launching intent
        this.responseLazy = g.a.b(new g.s.b.a() {
            @Override
            public final AccountAuthenticatorResponse invoke() {
                // getParcelableExtra returns null when the intent lacks this extra, which is why
                // each use of the response checks for null.
                return (AccountAuthenticatorResponse) AccountManagerLoginActivity.this.getIntent()
                        .getParcelableExtra("accountAuthenticatorResponse");
            }
        });
    }

    private final AccountAuthenticatorResponse getAuthenticatorResponse() {
        return (AccountAuthenticatorResponse) this.responseLazy.getValue();
    }

    @Override // net.evvotec.anymeeting.LoginResultHandler
    public void finishWithResult(Bundle result) {
        k.e(result, "result");
        AccountAuthenticatorResponse authenticatorResponse = getAuthenticatorResponse();
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(result);
        }
        responseAnswered = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a login result or error (by back) answers the account manager with a
        // cancel (error code 4), so its caller does not wait for ever.
        AccountAuthenticatorResponse authenticatorResponse = getAuthenticatorResponse();
        if (isFinishing() && !responseAnswered && authenticatorResponse != null) {
            authenticatorResponse.onError(4, "canceled");
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        j.a.a.a("savedInstanceState = " + savedInstanceState);
        k.f(this, "$this$findNavController");
        NavController navController = Navigation.findNavController(this, R.id.navHostFragment);
        k.b(navController, "Navigation.findNavController(this, viewId)");
        // 0 is RESULT_CANCELED, so a caller reading the activity result sees a cancel unless a
        // later call sets another result.
        setResult(0);
        AccountAuthenticatorResponse authenticatorResponse = getAuthenticatorResponse();
        if (authenticatorResponse != null) {
            // onRequestContinued tells the account manager the request is still in progress while
            // the user works through the login screens.
            authenticatorResponse.onRequestContinued();
        }
        ((AccountManagerViewModel) this.viewModel.getValue()).getError().observe(this, new Observer() {
            @Override // androidx.lifecycle.Observer
            public void onChanged(Object o) {
                // A Resource whose value is null is ignored, so only an emitted string resource id
                // ends the activity; that one id is both shown as a message and resolved with
                // getString for the error text sent with code 4.
                Number number = (Integer) ((Resource) o).getValue();
                if (number != null) {
                    int intValue = number.intValue();
                    ViewUtils.showMessage(AccountManagerLoginActivity.this, intValue);
                    AccountAuthenticatorResponse response = AccountManagerLoginActivity.this.getAuthenticatorResponse();
                    if (response != null) {
                        response.onError(4, AccountManagerLoginActivity.this.getString(intValue));
                    }
                    AccountManagerLoginActivity.this.responseAnswered = true;
                    AccountManagerLoginActivity.this.finish();
                }
            }
        });
        ((AccountManagerViewModel) this.viewModel.getValue()).start();
    }
}
