package util

import android.content.Context
import android.os.Build

/** The device's maker and model, e.g. "Google Pixel 6", as the uploaded logs name it. */
@Suppress("unused")
fun Context.getDeviceName(): String = listOf(Build.MANUFACTURER, Build.MODEL).joinToString(" ")
