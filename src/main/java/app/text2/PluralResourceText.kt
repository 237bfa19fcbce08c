package app.text2

import androidx.annotation.PluralsRes

/** A plurals resource for [quantity] with its format arguments, resolved by [ResourceText2.resolve]. */
class PluralResourceText(@PluralsRes val id: Int, val quantity: Int, val args: Array<out Any?> = emptyArray()) : ResourceText2()
