/*
 * Carries dialog results, as Bundles holding the dialog tag, an action ordinal and extras, from
 * dialog fragments to a fragment implementing DialogCallback. setDialogResult sends and
 * listenDialogResults receives. Each goes through its parent's BaseFragment methods when there is
 * one, else through the parent fragment manager under "app_dialog".
 */
@file:JvmName("ExtensionsKt")

package net.evvotec.anymeeting.common.ui.dialog

import android.os.Bundle
import androidx.annotation.NonNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.DialogCallback

const val ARGUMENT_DIALOG_TAG = "dialog_tag"

private const val ARGUMENT_DIALOG_ACTION = "dialog_action"

fun DialogFragment.getDialogResultBundle(
    @NonNull id: String,
    type: DialogActionType
): Bundle =
    Bundle().also { bundle ->
        bundle.putString(ARGUMENT_DIALOG_TAG, id)
        // listenDialogResults decodes this ordinal, so both sides rely on the same
        // DialogActionType order.
        bundle.putInt(ARGUMENT_DIALOG_ACTION, type.ordinal)
    }

fun Fragment.listenDialogResults() {
    if (this !is DialogCallback) {
        throw IllegalArgumentException("$this does not implement DialogCallback")
    }

    val resultListener = FragmentResultListener { _, result ->
        val tag: String = result.getString(ARGUMENT_DIALOG_TAG) ?: return@FragmentResultListener
        // Results with no tag are dropped. So are results whose ordinal lies outside
        // DialogActionType, including the missing-key default -1.
        val type = DialogActionType.values().getOrNull(result.getInt(ARGUMENT_DIALOG_ACTION, -1)) ?: return@FragmentResultListener
        when (type) {
            DialogActionType.DISMISS -> (this as DialogCallback).onDismiss(tag, result)
            DialogActionType.POSITIVE -> (this as DialogCallback).onDialogPositiveButton(tag, result)
            DialogActionType.NEGATIVE -> (this as DialogCallback).onDialogNegativeButton(tag, result)
            DialogActionType.NEUTRAL -> (this as DialogCallback).onDialogNeutralButton(tag, result)
            else -> Unit
        }
    }

    // Both paths read viewLifecycleOwner, so the fragment's view must exist when this runs.
    val parent = parentFragment
    if (parent is BaseFragment) {
        parent.addFragmentDialogResultListener(viewLifecycleOwner, resultListener)
    } else {
        // The manager keeps one listener per key, so another "app_dialog" registration there
        // replaces this one.
        safeGetParentFragmentManager()?.setFragmentResultListener("app_dialog", viewLifecycleOwner, resultListener)
    }
}

/**
 * Returns null when no manager is reachable, after printing the stack trace, so sending or
 * listening is skipped.
 */
private fun Fragment.safeGetParentFragmentManager() =
    try {
        parentFragmentManager
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

fun DialogFragment.setDialogResult(
    type: DialogActionType,
    bundleInit: Bundle.() -> Unit
) {
    val dialogTag = arguments?.getString(ARGUMENT_DIALOG_TAG) ?: ""
    setDialogResult(dialogTag, type, bundleInit)
}

fun DialogFragment.setDialogResult(
    @NonNull id: String,
    type: DialogActionType,
    bundleInit: Bundle.() -> Unit
) {
    val parent = parentFragment
    val data = getDialogResultBundle(id, type)
    // Extras are added after the tag and action, so bundleInit can overwrite those keys.
    bundleInit(data)
    if (parent is BaseFragment) {
        parent.setFragmentDialogResult(data)
    } else {
        safeGetParentFragmentManager()?.setFragmentResult("app_dialog", data)
    }
}
