/*
 * Refers to one entry of a fixed string array by its position.
 */
package app.text2

import net.serverdata.newmeeting.R

/** The item at [index] of the video quality labels (the array is fixed, as in StringArrayElementResourceWrapper). */
class IndexedStringArrayText(val index: Int) : ResourceText2() {
    /**
     * Every instance has the same resId. The index is not checked against the array's length here.
     */
    val resId: Int = R.array.dialog_video_quality_list
}
