/*
 * One raised-hand popup: a display name and an optional start rectangle.
 */
package app.meeting.effects

import android.graphics.RectF

data class RaisedHandItem(val name: String? = null, val initialPosition: RectF? = null)
