package app.text2

import androidx.annotation.StringRes

/** A string resource with its format arguments, resolved by [ResourceText2.resolve]. */
class ResourceText(@StringRes val id: Int, val args: Array<out Any?> = emptyArray()) : ResourceText2()
