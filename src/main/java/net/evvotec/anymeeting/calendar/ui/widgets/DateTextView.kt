/*
 * A text view that fills in its own text when it is created: an optional prefix followed by the
 * current date, formatted with a pattern from the view's styled attributes or, when no pattern is
 * set, as a month and day without the year.
 */
package net.evvotec.anymeeting.calendar.ui.widgets

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.serverdata.newmeeting.R

class DateTextView : AppCompatTextView {
    @Keep
    private var displayTime: Long = -1
    private var format: String? = null
    private var prefix: String = ""

    /**
     * Passes 0 as defStyleAttr, so only the XML attributes and the theme set the style.
     */
    constructor(context: Context, attrs: AttributeSet?): this (context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        prefix = ""
        displayTime = System.currentTimeMillis()
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.DateTextView)
            array?.let {
                // Indices 0 and 1 are positions within R.styleable.DateTextView; a missing prefix
                // becomes an empty string, so the concatenation below never shows "null".
                format = it.getString(0)
                prefix = it.getString(1) ?: ""
                it.recycle()
            }
        }

        // A styled format pattern takes precedence; without one, prefix "Due " gives "Due "
        // followed by the locale's month and day.
        text = prefix + (format?.let {
            SimpleDateFormat(it, Locale.getDefault()).format(Date())
        } ?: DateUtils.formatDateTime(
            context,
            System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
        ))
    }
}
