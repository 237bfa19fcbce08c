/*
 * Drives the authenticator service through its binder interface, the way the system account
 * manager does, then drives AccountManagerLoginActivity with Robolectric. A RestServer, started
 * once for the class with one user before the application builds its REST clients, answers the
 * sign-in. The first test follows the e-mail entry and the web view's load. It fetches the sign-in
 * page's redirect with OkHttp without following it, hands it to the web view client, and checks
 * the returned account, the stored account and the refusal of a second add. The second test checks
 * that a back press answers with a cancel.
 */
package auth

import collab.tap
import collab.waitOnMain
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginActivity
import net.evvotec.anymeeting.ui.service.auth.AuthenticationService
import net.serverdata.newmeeting.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import okhttp3.Request
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * Adding an account from Android's account settings, in the running program: the account manager
 * finds the authenticator service the manifest declares, binds it and asks it to add an account;
 * the login screen it opens signs in and answers the account manager with the new account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class AccountManagerAddAccountTest {
    /** What the account manager hears back from the authenticator and its login screen. */
    private class Response : IAccountAuthenticatorResponse.Stub() {
        /**
         * The first result of each addAccount carries the login screen's intent; later results and
         * errors come from that screen.
         */
        val results = mutableListOf<Bundle>()
        val errors = mutableListOf<String?>()
        override fun onResult(value: Bundle) { results.add(value) }
        override fun onRequestContinued() = Unit
        override fun onError(errorCode: Int, errorMessage: String?) { errors.add(errorMessage) }
    }

    @Test
    fun addAccountFromTheAccountSettingsSignsInOnTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted before the authenticator is bound and used, so the test's
        // AccountManager calls run with it.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER")
        val bindIntent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        // single() requires exactly one service in the package to answer the authenticator intent,
        // and the next line requires it to be AuthenticationService.
        val serviceInfo = app.packageManager.queryIntentServices(bindIntent, 0).single().serviceInfo
        assertEquals(AuthenticationService::class.java.name, serviceInfo.name)
        val service = Robolectric.buildService(AuthenticationService::class.java, bindIntent).create().get()
        // onBind returns the raw binder; asInterface wraps it as the typed authenticator the
        // account manager would call.
        val authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bindIntent))

        val response = Response()
        // removeAt(0) takes the intent result off the list, so the later single() sees only the
        // screen's own answer.
        authenticator.addAccount(response, "net.serverdata.onlinemeeting", null, null, Bundle())
        @Suppress("DEPRECATION")
        val loginIntent = response.results.removeAt(0).getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        val activity = Robolectric.buildActivity(AccountManagerLoginActivity::class.java, loginIntent).setup().get()
        activity.findViewById<EditText>(R.id.emailEditText)!!.setText("ann@example.com")
        activity.findViewById<View>(R.id.nextButton)!!.tap()
        // The e-mail leads to the token service's sign-in page in the screen's web view; its
        // redirect goes to the web view's client.
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        // Polls on the main looper until the screen's web view has been given a URL to load.
        waitOnMain { shadowOf(webView).lastLoadedUrl != null }
        // Redirects are not followed, so the Location header, the redirect's target, can be read;
        // use() closes the response.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute()
            .use { it.header("Location")!! }
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        waitOnMain { response.results.isNotEmpty() }

        assertEquals("Ann Example", response.results.single().getString(AccountManager.KEY_ACCOUNT_NAME))
        assertEquals("net.serverdata.onlinemeeting", response.results.single().getString(AccountManager.KEY_ACCOUNT_TYPE))
        // The account is also stored in the account manager under the same type, not only returned
        // in the bundle.
        assertEquals("Ann Example", AccountManager.get(app).getAccountsByType("net.serverdata.onlinemeeting").single().name)
        assertTrue(activity.isFinishing)

        // A second account is refused: the login screen says so and answers with an error.
        val second = Response()
        // The first account now exists, so this add is expected to be refused by the login screen
        // rather than by the authenticator, which still returns an intent.
        authenticator.addAccount(second, "net.serverdata.onlinemeeting", null, null, Bundle())
        @Suppress("DEPRECATION")
        val secondIntent = second.results.removeAt(0).getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        val refused = Robolectric.buildActivity(AccountManagerLoginActivity::class.java, secondIntent).setup().get()
        // Runs the screen's pending main-thread work, so its toast and error answer are in place
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        val message = app.getString(R.string.login_error_account_exists)
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        // The error sent to the account manager is the same text the toast shows.
        assertEquals(listOf<String?>(message), second.errors)
        assertTrue(refused.isFinishing)
    }

    @Test
    fun leavingTheLoginScreenByBackAnswersTheAccountManagerWithACancel() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER")
        val bindIntent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        val service = Robolectric.buildService(AuthenticationService::class.java, bindIntent).create().get()
        val response = Response()
        IAccountAuthenticator.Stub.asInterface(service.onBind(bindIntent))
            .addAccount(response, "net.serverdata.onlinemeeting", null, null, Bundle())
        @Suppress("DEPRECATION")
        val loginIntent = response.results.removeAt(0).getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        val screen = Robolectric.buildActivity(AccountManagerLoginActivity::class.java, loginIntent).setup()
        shadowOf(Looper.getMainLooper()).idle()

        // The back press must finish the screen; the test checks isFinishing before driving the
        // lifecycle down.
        screen.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.get().isFinishing)
        // The finished screen is destroyed, as Android does.
        screen.pause().stop().destroy()

        // Exactly one error and no result: the cancel is answered once and no account is returned.
        assertEquals(listOf<String?>("canceled"), response.errors)
        assertTrue(response.results.isEmpty())
    }

    companion object {
        // The application builds its REST clients when it starts: the stand-in runs before that.
        private val server = RestServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The display name given here is the account name the first test expects back.
            server.start().addUser("ann@example.com", "secret", "Ann Example")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }
}
