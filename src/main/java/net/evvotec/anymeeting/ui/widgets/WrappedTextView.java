/*
 * TextView that narrows its measured width to its widest laid-out line plus start and end padding,
 * keeping the height from normal measurement.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class WrappedTextView extends AppCompatTextView {

  public WrappedTextView(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.textViewStyle);
  }

  // Shrinks the measured width to the widest line plus paddings
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // super.onMeasure builds the text layout that is read here.
    Layout layout = getLayout();
    float maxValueOfFloat = 0.0F;
    int lineCount = layout.getLineCount();

    for(int line = 0; line < lineCount; ++line) {
      float lineWidth = layout.getLineWidth(line);
      // Keeps a running maximum of line widths, so shorter lines never lower it.
      if (lineWidth < maxValueOfFloat) {
        lineWidth = maxValueOfFloat;
      }

      maxValueOfFloat = lineWidth;
    }

    // Line widths 120.4 and 98 give 120.4, ceiled to 121; with 16 px padding on each side the
    // width becomes 153.
    int maxWidth = (int)(float)Math.ceil(maxValueOfFloat) + getPaddingStart() + getPaddingEnd();
    setMeasuredDimension(maxWidth, getMeasuredHeight());
  }
}
