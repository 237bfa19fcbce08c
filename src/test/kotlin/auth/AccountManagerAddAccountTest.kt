package auth

import android.accounts.AccountManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import domain.interactors.AuthInteractor
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginActivity
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginViewModel
import net.evvotec.anymeeting.ui.service.auth.AccountAuthenticatorImpl
import net.serverdata.newmeeting.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountManagerAddAccountTest {
    private val server = RestServer()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", "secret", "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun addAccountOpensTheAccountManagerLoginWhichRefusesASecondAccount() {
        val context = RuntimeEnvironment.getApplication()
        val authenticator = AccountAuthenticatorImpl(context)

        val reply = authenticator.addAccount(null, "net.serverdata.onlinemeeting", null, null, null)!!

        @Suppress("DEPRECATION")
        val intent = reply.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(AccountManagerLoginActivity::class.java.name, intent.component!!.className)
        assertEquals("ACTION_ADD_ACCOUNT", intent.action)

        val graph = SignInGraph(context)
        val viewModel = AccountManagerLoginViewModel(AuthInteractor(graph.accountProvider, graph.authService))
        viewModel.checkAccountExists()
        assertNull(viewModel.accountExistsError.value)

        // With an account signed in, the login screen answers with the account-exists error.
        assertNull(runBlocking { graph.loginInteractor.performLegacyLogin("ann@example.com", "secret") }.error)
        viewModel.checkAccountExists()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.login_error_account_exists, viewModel.accountExistsError.value!!.peekContent())
    }
}
