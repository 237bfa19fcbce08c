/*
 * Describes a single-choice list: its tag, its title and optional subtitle, where the items come
 * from, and which index is selected.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.content.Context
import app.text2.ResourceText2
import app.text2.StringArrayResource

data class ChooserMessage(
    val tag: String,
    val title: Int,
    val subtitle: Int? = null,
    val itemArrayRes: StringArrayResource? = null,
    val itemResList: List<ResourceText2>? = null,
    val selectedItem: Int
) {
    /**
     * Prefers the string-array resource, uses the text-resource list only when that is absent, and
     * returns null when neither is set.
     */
    fun getItems(context: Context): List<String>? {
        return itemArrayRes?.resolve(context)?.toList() ?: itemResList?.map { it.resolve(context) }
    }
}
