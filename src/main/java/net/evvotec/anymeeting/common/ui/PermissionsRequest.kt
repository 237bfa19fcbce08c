/*
 * Pairs a registered permission launcher with callbacks its result handler reads.
 */
package net.evvotec.anymeeting.common.ui

import androidx.activity.result.ActivityResultLauncher

class PermissionsRequest<I>(
    val launcher: ActivityResultLauncher<I>,
    var actions: PermissionActions
)
