/*
 * Builds a fixed label from an optional prefix followed by today's date, taking both the date
 * pattern and the prefix from XML styled attributes. The text is computed and set once, inside the
 * constructor.
 */
package net.evvotec.calendar.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.evvotec.calendar.WidgetStyleables;

/**
 * TextView that shows an optional prefix followed by the current date.
 */
public final class DateTextView extends AppCompatTextView {

  private String prefix;
  /**
   * Stays null unless the XML gives a pattern, and null selects the system formatting branch
   * below.
   */
  private String dateFormat;

  @Keep
  private long displayTime;

  public DateTextView(Context context, AttributeSet attributes) {
    this(context, attributes, 0);
  }

  public DateTextView(Context context, AttributeSet attributes, int defStyle) {
    super(context, attributes, defStyle);
    Intrinsics.checkNotNullParameter(context, "context");
    this.prefix = "";
    this.displayTime = System.currentTimeMillis();
    if (attributes != null) {
      // Attributes are read by index within this styleable: 0 holds the date pattern and 1 holds
      // the prefix.
      TypedArray a = context.obtainStyledAttributes(attributes, WidgetStyleables.DATE_TEXT_VIEW);
      if (a != null) {
        this.dateFormat = a.getString(0);
        String string = a.getString(1);
        this.prefix = string != null ? string : "";
        // The TypedArray must not be read after recycle, so both values are copied out first.
        a.recycle();
      }
    }
    StringBuilder text = new StringBuilder();
    text.append(this.prefix);
    String dateText;
    if (this.dateFormat != null) {
      // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException here, so
      // inflating the view fails.
      SimpleDateFormat simpleDateFormat =
          new SimpleDateFormat(this.dateFormat, Locale.getDefault());
      dateText = simpleDateFormat.format(new Date());
    } else {
      // Fall back to the system's default date formatting
      Context context2 = getContext();
      dateText = DateUtils.formatDateTime(context2, System.currentTimeMillis(), 24);
    }
    text.append(dateText);
    // This text is fixed when the view is built, and nothing in this class updates it afterwards.
    setText(text.toString());
  }
}
