package net.evvotec.anymeeting.common.ui.lifecycle

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * Returns a [ReadOnlyProperty] for ViewBinding objects bound to an AppCompatActivity.
 * When [this] AppCompatActivity is destroyed, the reference to the binding object is cleared. This
 * prevents leaking any controller references in ViewBinding.
 */
fun <T : ViewBinding> AppCompatActivity.viewBinding(
    initializer: (LayoutInflater) -> T
): ReadOnlyProperty<AppCompatActivity, T> =
    ActivityViewBindingProperty(initializer)
