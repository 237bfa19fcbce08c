/*
 * Runs runtime-permission requests through the AndroidX multiple-permissions result contract. A
 * PermissionsRequest is registered once through a prepare function and holds the launcher and a
 * mutable PermissionActions. Each start call overwrites those callbacks. It then either calls
 * onAllow at once when every permission is already granted, or launches the system prompt. The
 * fragment's result handler reports the first required permission that was denied, and when no
 * rationale may be shown it offers a dialog that opens app settings. The permission sets depend on
 * the SDK level.
 */
package net.evvotec.anymeeting.common.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.evvotec.anymeeting.common.R

private val notificationsPermission = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
/**
 * READ_PHONE_STATE is asked for only below Android 12, and denying it never counts as a decline.
 */
private val optionalMeetingPermissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
    arrayOf(Manifest.permission.READ_PHONE_STATE)
else emptyArray()
private val meetingPermissions = when {
    // From Android 12 BLUETOOTH_CONNECT is a runtime permission, so it joins RECORD_AUDIO.
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> arrayOf(Manifest.permission.RECORD_AUDIO)
    else -> arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.BLUETOOTH_CONNECT
    )
}

/**
 * The prompt's result is ignored, so callbacks fire only through the already-granted path in
 * startPermissionsRequest.
 */
fun ComponentActivity.prepareEmptyPermissionRequest(): PermissionsRequest<Array<String>> {
    val permissionActions = PermissionActions(null, null)
    val permissionRequestLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // Dummy activity callback
    }
    return PermissionsRequest(
        permissionRequestLauncher,
        permissionActions
    )
}

fun Fragment.preparePermissionsRequest(): PermissionsRequest<Array<String>> {
    return preparePermissionRequest(this)
}

/**
 * Like any registerForActivityResult call, this must run before the fragment is started, typically
 * during creation.
 */
private fun preparePermissionRequest(fragment: Fragment): PermissionsRequest<Array<String>> {
    val permissionActions = PermissionActions(null, null)
    val permissionRequestLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results.isEmpty()) {
            return@registerForActivityResult
        }
        // Only the first required denial is reported. If RECORD_AUDIO and READ_PHONE_STATE are
        // both denied, RECORD_AUDIO is reported; if only READ_PHONE_STATE is denied, onAllow runs.
        val declinedPermission = results.entries.firstOrNull {
            !it.value && !it.key.isOptionalPermission()
        }?.key
        if (declinedPermission != null) {
            permissionActions.onDecline?.invoke()
            // No rationale after a denial means the system will not prompt again, so the user is
            // sent toward settings instead.
            if (!fragment.shouldShowRequestPermissionRationale(declinedPermission)) {
                fragment.showDeclineDialog(declinedPermission)
            }
        } else {
            permissionActions.onAllow?.invoke()
        }
    }
    return PermissionsRequest(
        permissionRequestLauncher,
        permissionActions
    )
}

fun Fragment.startCameraPermissionsRequest(
    request: PermissionsRequest<Array<String>>,
    onAllow: (() -> Unit)? = null,
    onDecline: (() -> Unit)? = null
) {
    // With the fragment detached the context is null, so nothing is launched and no callback runs.
    context?.startPermissionsRequest(request, cameraPermissions, onAllow, onDecline)
}

fun Fragment.startMeetingPermissionsRequest(
    request: PermissionsRequest<Array<String>>,
    onAllow: (() -> Unit)? = null,
    onDecline: (() -> Unit)? = null
) {
    context?.startPermissionsRequest(
        request,
        meetingPermissions.plus(optionalMeetingPermissions),
        onAllow,
        onDecline
    )
}

fun Context.startNotificationsPermissionRequest(
    request: PermissionsRequest<Array<String>>
) {
    // Passes no callbacks, which also clears any left on the shared actions from an earlier
    // request.
    startPermissionsRequest(request, notificationsPermission)
}

fun Context.startPermissionsRequest(
    request: PermissionsRequest<Array<String>>,
    permissions: Array<String>,
    onAllow: (() -> Unit)? = null,
    onDecline: (() -> Unit)? = null
) {
    // The result handler reads these later, so starting another request on the same object
    // replaces the callbacks of one still pending.
    request.actions.onAllow = onAllow
    request.actions.onDecline = onDecline
    if (checkAllGranted(permissions)) {
        request.actions.onAllow?.invoke()
    } else {
        request.launcher.launch(permissions)
    }
}

private fun Fragment.showDeclineDialog(permission: String) {
    showDeclineDialog(
        when (permission) {
            Manifest.permission.CAMERA -> R.string.permission_explanation_camera_settings
            Manifest.permission.READ_PHONE_STATE -> R.string.permission_explanation_meeting_settings_pre_oreo
            else -> R.string.permission_explanation_meeting_settings
        }
    )
}

private fun Fragment.showDeclineDialog(@StringRes message: Int) {
    // The app name fills the placeholder in the chosen explanation string.
    val appName = getString(R.string.meetings_app_name)
    activity?.run {
        // A package: URI opens this app's own details screen in system settings.
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            val uri = Uri.fromParts("package", packageName, null)
            data = uri
        }
        MaterialAlertDialogBuilder(this, R.style.AppDialogBase).run {
            setMessage(this@showDeclineDialog.getString(message, appName))
            setPositiveButton(
                R.string.dialog_settings_btn
            ) { _, _ -> this@showDeclineDialog.startActivity(settingsIntent) }
            setNegativeButton(R.string.label_cancel) { _, _ -> }
            create()
        }.show()
    }
}

private fun Context.checkAllGranted(permissions: Array<String>): Boolean =
    getNotGrantedPermission(permissions) == null

/**
 * Returns the first permission not granted, or null when all are granted or the array is empty.
 */
private fun Context.getNotGrantedPermission(permissions: Array<String>): String? = permissions.firstOrNull {
    ContextCompat.checkSelfPermission(
        this,
        it
    ) != PackageManager.PERMISSION_GRANTED
}

private fun String.isOptionalPermission(): Boolean = optionalMeetingPermissions.contains(this)
