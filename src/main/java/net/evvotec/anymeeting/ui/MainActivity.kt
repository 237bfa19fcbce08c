/*
 * Hosts the navigation graph and turns MainActivityViewModel's streams into UI actions:
 * navigation, the consent screen, rating dialogs, an external-link chooser, clipboard copies,
 * toasts, launcher shortcuts and process exit. onCreate first checks that a bundled drawable
 * loads. It then sets up the content view, the remote config fetch, back handling, network
 * observation and every observer, and finally passes the launch intent to the view model;
 * onNewIntent passes later intents the same way. A shared back-press callback is switched by the
 * meeting observers, and the last seen orientation is kept across recreation so changes can be
 * logged in onStart.
 */
package net.evvotec.anymeeting.ui

import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.analytics.AnalyticsUtils
import app.api.RemoteConfigManager
import app.livedata3.observeEvents
import app.navigation.ClipboardUtils
import app.navigation.mergeArguments
import app.navigation.navigateWithOptions
import app.flow.showToastRes as showToast
import app.flow.showToast as showToastMessage
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import javax.inject.Inject
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.ui.prepareEmptyPermissionRequest
import net.evvotec.anymeeting.common.ui.PermissionsRequest
import net.evvotec.anymeeting.common.ui.startNotificationsPermissionRequest
import net.evvotec.anymeeting.common.ui.dialog.CallRatingDialog
import net.evvotec.anymeeting.common.ui.lifecycle.ActivityViewBindingProperty
import net.evvotec.anymeeting.common.ui.livedata.NetworkChangeObserver
import app.bindings.screens.ActivityMainBinding
import net.evvotec.anymeeting.gdpr.ConsentActivity
import net.evvotec.anymeeting.meeting.api.IJoinCallback
import net.evvotec.anymeeting.meeting.api.IMeetingCallback
import net.evvotec.anymeeting.ui.features.main.MainActivityViewModel
import net.evvotec.anymeeting.ui.util.DrawablesValidateActivity
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import shortcut.ShortcutData

/**
 * The meeting and join callbacks close the meeting screen or the join flow by popping the back
 * stack.
 */
class MainActivity : Hilt_MainActivity(), NetworkChangeObserver.Listener, IMeetingCallback, IJoinCallback {

    companion object {
        private const val SAVED_ORIENTATION_KEY = "last_orientation"
    }

    /**
     * Inflates through ActivityBindingInflater on first access, which is the setContentView call
     * after the drawable check.
     */
    private val binding by ActivityViewBindingProperty(ActivityBindingInflater)
    /**
     * Built eagerly but resolved on the first getViewModel call; the instance lives in the
     * activity's ViewModelStore, so one view model outlasts configuration changes.
     */
    private val viewModelLazy = ViewModelLazy(MainActivityViewModel::class, ViewModelStoreProvider(this), ViewModelFactoryProvider(this))
    private val logger = LoggerFactory.createLogger("MainActivity", "UI")

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is STARTED; ConsentActivity results go on to onPrivacyResult.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onActivityResultReceived(it)
    }

    private val permissionsRequest: PermissionsRequest<Array<String>> = prepareEmptyPermissionRequest()

    /**
     * Starts disabled; onMeetingActiveChanged enables it only while a meeting is active and
     * another screen is on top. While enabled it consumes every back press, leaving the meeting
     * only when meetingError is true and otherwise ignoring the press.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {

        private var meetingError = false

        override fun handleOnBackPressed() {
            if (meetingError) {
                getViewModel().leaveMeeting()
            }
        }

        // Fed by the isMeetingMinimized observer.
        fun setMeetingError(meetingError: Boolean) {
            this.meetingError = meetingError
        }
    }

    private lateinit var navController: NavController
    /**
     * 0 equals Configuration.ORIENTATION_UNDEFINED, so until a value is recorded or restored, any
     * real orientation counts as a change in onStart.
     */
    private var lastOrientation: Int = 0

    @Inject
    lateinit var networkChangeObserver: NetworkChangeObserver

    /**
     * Forwards results delivered by request code to the view model's app-update handling.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getViewModel().onAppUpdateResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing drawable means the installed resources are incomplete
        try {
            // getDrawable throws Resources.NotFoundException when the resource cannot be loaded;
            // the drawable itself is discarded.
            resources.getDrawable(R.drawable.test_pixel,theme)
        } catch (ex:Resources.NotFoundException) {
            // Returning before setContentView means this instance never sets up observers,
            // callbacks or navigation.
            finish()
            startActivity(Intent(this, DrawablesValidateActivity::class.java))
            return
        }

        setContentView(binding.root)

        // RemoteConfigManager receives the completion asynchronously; onCreate continues without
        // waiting for it.
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigManager::onFetchComplete)

        (application as? MeetingApp)?.logDeviceInfo()
        navController = findNavController(R.id.mainActivityNavHostFragment)
        // Bound to this activity's lifecycle, so the dispatcher consults the callback only while
        // the activity is at least STARTED.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Availability is reported back through onNetworkAvailable.
        networkChangeObserver.register(lifecycle)
        startNotificationsPermissionRequest(permissionsRequest)

        // Each login-required event opens the consent screen, passing along the event's
        // detailedExplanation value.
        getViewModel().loginRequired.observeEvents(this) { detailedExplanation ->
            activityResultLauncher.launch(ConsentActivity.createIntent(this, detailedExplanation))
        }
        // A true updateCompleted value ends the process through AppExitObserver.
        getViewModel().updateCompleted.observe(this, AppExitObserver)
        getViewModel().conferenceObserver.observe(this)
        // The dialog appears only when the finished call was connected; a null event, a false or
        // null wasConnected, or a null dialog from newInstance shows nothing.
        getViewModel().callRatingData.observeEvents(this) { data ->
            if (data?.wasConnected == true) {
                val dialog = CallRatingDialog.newInstance(RemoteConfigManager.getSurveyBaseUrl(), data)
                dialog?.show(supportFragmentManager, "Rating")
            }
        }

        getViewModel().navigationEvents.observeEvents(this) { data ->
            val navController = navController

            // Navigating to the destination already shown would stack a second copy, so the new
            // data is handed to the visible fragment through mergeArguments instead.
            if (navController.currentDestination?.id == data.id) {
                var fragment: Fragment? = null
                try {
                    // The NavHost's primary navigation fragment is the one on screen; any
                    // exception leaves fragment null and the data is dropped.
                    fragment = supportFragmentManager.findFragmentById(R.id.mainActivityNavHostFragment)?.childFragmentManager?.primaryNavigationFragment
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (fragment != null) {
                    fragment.mergeArguments(data.data)
                }
            } else {
                if (data.popUpTo.isNotEmpty()) {
                    // any stops at the first popBackStack that succeeds, and the pop is inclusive
                    // when the target id is itself in popUpTo. Example: popUpTo [A, B] with target
                    // B tries popping to A inclusively first; if A is not on the stack, B is
                    // popped inclusively and then pushed again.
                    data.popUpTo.any { id -> navController.popBackStack(id, data.popUpTo.contains(data.id)) }
                }

                navController.navigateWithOptions(data.id, data.data)
            }
        }
        getViewModel().deepLinkUrl.observeEvents(this) {
            val context = this
            // Offer every app that handles web links, except this one
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
            // Resolving a fixed https address lists apps that open ordinary web links, regardless
            // of which host the real link targets.
            val dummyIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://dummy.com"))
            // Each remaining package gets its own copy of the deep-link intent, pinned to that
            // package.
            val intents = context.packageManager.queryIntentActivities(dummyIntent, 0)
                .filter { info -> info.activityInfo.packageName != context.packageName }
                .mapNotNull { info -> info.activityInfo?.packageName }
                .map { packageName -> Intent(intent).setPackage(packageName) }
                .toMutableList()
            if (intents.isNotEmpty()) {
                // The first intent becomes the chooser's target and the rest become extra initial
                // choices. With three browsers, one is the target and two go in
                // EXTRA_INITIAL_INTENTS; the chooser title is empty.
                val chooser = Intent.createChooser(intents.removeAt(0), "")
                if (intents.isNotEmpty()) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
                }
                context.startActivity(chooser)
            } else {
                // With no other handler found, only a toast is shown.
                context.showToastMessage(context.getString(R.string.no_activity_found))
            }
        }

        // Phone-number events go to the clipboard, and the message stream below shows toasts by
        // string resource id.
        getViewModel().phoneNumber.observeEvents(this) { phoneNumber ->
            ClipboardUtils.copyToClipboard(this, phoneNumber)
        }

        getViewModel().messageResId.observeEvents(this) { messageResId ->
            showToast(messageResId)
        }

        // These use plain observe, so LiveData delivers the latest value again to a newly created
        // activity.
        getViewModel().isMeetingFinished.observe(this, ::onMeetingFinished)
        getViewModel().isInMeeting.observe(this, ::onMeetingActiveChanged)
        // isMeetingMinimized drives the back callback's meetingError flag.
        getViewModel().isMeetingMinimized.observe(this, ::onMeetingErrorChanged)
        // Each navigationHelper value is a full list that replaces the launcher's dynamic
        // shortcuts.
        getViewModel().navigationHelper.observe(this, ::setShortcuts)

        // Intents relaunched from the recents list are not handled again
        if (savedInstanceState == null && (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // A recreated activity does not handle the launch intent again, so restoring after
            // rotation does not repeat navigation; lastOrientation is recorded only on this fresh
            // launch.
            getViewModel().handleNavigationIntent(isMeetingFragmentShown, intent)
            lastOrientation = resources.configuration.orientation
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        (application as? MeetingApp)?.let { LoggerFactory.stopWritingLogsToFile(it) }
        // File logging stops with the activity, and the back callback is detached from the
        // dispatcher.
        backPressedCallback.remove()
    }

    /**
     * Only the first network availability triggers an update check, because the listener
     * unregisters right afterwards.
     */
    override fun onNetworkAvailable() {
        getViewModel().checkForAppUpdate(this, 0)
        networkChangeObserver.unregister(lifecycle)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getViewModel().handleNavigationIntent(isMeetingFragmentShown, intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the value written by onSaveInstanceState; a missing key reads as 0.
        lastOrientation = savedInstanceState.getInt(SAVED_ORIENTATION_KEY)
    }

    override fun onResume() {
        super.onResume()
        // Auth state is refreshed every time the activity returns to the foreground, including
        // after ConsentActivity closes.
        getViewModel().refreshAuthState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SAVED_ORIENTATION_KEY, lastOrientation)
    }

    override fun onStart() {
        super.onStart()
        logger.d("activity opened")
        val orientation = resources.configuration.orientation
        // Example: stored portrait and now landscape logs the change once and stores landscape, so
        // later onStart calls in landscape log nothing.
        if (orientation != lastOrientation) {
            getViewModel().logOrientationChange(orientation)
            lastOrientation = orientation
        }
        // onStart reports true and onStop reports false, each with the current theme name.
        Analytics.onAppLaunch(true, AnalyticsUtils.themeName)
    }

    override fun onStop() {
        super.onStop()
        logger.d("activity closed")
        Analytics.onAppLaunch(false, AnalyticsUtils.themeName)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routing Up through back handling lets the enabled meeting callback intercept it as well.
        onBackPressed()
        return true
    }

    private fun getViewModel(): MainActivityViewModel {
        return viewModelLazy.value
    }

    /**
     * Reads the live NavController, so it cannot be used before onCreate assigns navController.
     */
    private val isMeetingFragmentShown: Boolean
        get() = navController.currentDestination?.id == R.id.meetingFragment

    private fun onMeetingFinished(isMeetingFinished: Boolean) {
        if (isMeetingFinished && isMeetingFragmentShown) {
            // Only a meeting screen that is currently visible is removed; if another screen is on
            // top, the meeting entry stays.
            navController.popBackStack(R.id.meetingFragment, true)
        }
    }

    fun onMeetingErrorChanged(isMeetingError: Boolean) {
        backPressedCallback.setMeetingError(isMeetingError)
    }

    fun onMeetingActiveChanged(isMeetingActive: Boolean) {
        // Recomputed only when isInMeeting changes, not on navigation, so it reflects the
        // destination shown at that moment.
        backPressedCallback.isEnabled = isMeetingActive && !isMeetingFragmentShown
    }

    private fun onActivityResultReceived(activityResult: ActivityResult) {
        getViewModel().onPrivacyResult(activityResult)
    }

    private fun setShortcuts(list: List<ShortcutData>) {
        // Disabled entries are left out, and setDynamicShortcuts replaces the whole dynamic set,
        // so they disappear from the launcher. Each shortcut reopens this activity with an
        // ACTION_VIEW intent carrying its URI.
        val shortcuts = list.filter { x -> x.enabled }.map { x ->
            ShortcutInfoCompat.Builder(this, x.shortcutId)
                .setShortLabel(x.label.resolve(this))
                .setIcon(x.icon.resolve(this))
                .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(x.shortcutUri), this, MainActivity::class.java))
                .build()
        }
        ShortcutManagerCompat.setDynamicShortcuts(this, shortcuts)
    }

    override fun onCloseMeetingFragment(fragment: Fragment) {
        // The fragment argument is unused; the meeting destination is popped inclusively wherever
        // it sits on the stack.
        navController.popBackStack(R.id.meetingFragment, true)
    }

    override fun onCloseJoinFlow() {
        // Pops only the top destination.
        navController.popBackStack()
    }

    /**
     * Function objects that the binding property and ViewModelLazy call to get the inflater, the
     * ViewModelStore and the default factory.
     */
    private object ActivityBindingInflater : (LayoutInflater) -> ActivityMainBinding {
        override fun invoke(p1: LayoutInflater): ActivityMainBinding {
            return ActivityMainBinding.inflate(p1)
        }
    }

    private class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return activity.viewModelStore
        }
    }

    private class ViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return activity.defaultViewModelProviderFactory
        }
    }
}
