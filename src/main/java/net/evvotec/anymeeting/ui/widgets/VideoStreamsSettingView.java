/*
 * Shows a number in an EditText between a minus and a plus image, inflated from a layout. Clicks
 * go through VideoStreamsClickListener to the static increment and decrement. Each clears focus,
 * parses the text, clamps the result (at most 999 going up, at least 0 going down), reports it to
 * valueListener and writes it back. A typed value is reported when the field loses focus, and an
 * emptied field is reset to "0". Child views are looked up once and then served from a cache keyed
 * by id.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.view.ViewUtils;

public final class VideoStreamsSettingView extends ConstraintLayout {

  /**
   * May stay null; every path that reports a value checks it first.
   */
  private Function1<? super Integer, Unit> valueListener;
  /**
   * Created on first lookup; maps boxed view ids to found views.
   */
  private HashMap viewCache;

  public VideoStreamsSettingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attaches the inflated children to this view, so findViewById can find them.
    inflate(context, R.layout.layout_multiply_video_streams, this);

    ((EditText)this.findCachedView(R.id.multiplyVideoFactor)).setText(String.valueOf(0));

    ((ImageView)this.findCachedView(R.id.minusImage)).setOnClickListener(new VideoStreamsClickListener(0, this));
    ((ImageView)this.findCachedView(R.id.plusImage)).setOnClickListener(new VideoStreamsClickListener(1, this));

    EditText factorText = (EditText)this.findCachedView(R.id.multiplyVideoFactor);
    ViewUtils.setOnFocusChangeCallback(factorText, (Function1)(new Function1() {
      // The generic entry unboxes the focus flag and returns Unit as Function1 requires.
      public Object invoke(Object value) {
        this.invoke(((Boolean)value).booleanValue());
        return Unit.INSTANCE;
      }

      public final void invoke(boolean isFocused) {
        EditText factorText = (EditText)VideoStreamsSettingView.this.findCachedView(R.id.multiplyVideoFactor);
        String text = factorText.getText().toString();
        int length = text.length();
        boolean isEmpty = false;

        boolean hasText = (length > 0);
        // Reports only on focus loss and only for all-digit text that fits an int. For example,
        // "12" reports 12, while "-3" and "99999999999" report nothing. Typed values are passed on
        // without the 0..999 clamp.
        if (!isFocused && hasText && TextUtils.isDigitsOnly(text) && isParsableInt(text)) {
          Function1 listener = valueListener;
          if (listener != null) {
              listener.invoke(Integer.parseInt(text));
          }
        }

        // An empty field is reset to "0" whether or not it has focus, and the listener is not
        // told.
        if (text.length() == 0) {
          isEmpty = true;
        }

        if (isEmpty) {
          ((EditText)VideoStreamsSettingView.this.findCachedView(R.id.multiplyVideoFactor)).setText((CharSequence)"0");
        }

      }
    }));
  }


  public final void setValueListener(Function1<? super Integer, Unit> listener) {
    this.valueListener = listener;
  }

  public View findCachedView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // A null lookup result is cached as null, so a missing id is searched again on each call.
    View view = (View)this.viewCache.get(viewId);
    if (view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  /**
   * Catches values that pass isDigitsOnly but are too large for an int.
   */
  private static boolean isParsableInt(String text) {
    try {
      Integer.parseInt(text);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static final Function1 getValueListener(VideoStreamsSettingView settingView) {
    return settingView.valueListener;
  }


  public static final void increment(VideoStreamsSettingView settingView) {

    // Focus is cleared first, so typing in the field ends before its text is read.
    settingView.findCachedView(R.id.multiplyVideoFactor).clearFocus();

    EditText factorText = (EditText)settingView.findCachedView(R.id.multiplyVideoFactor);
    String text = factorText.getText().toString();
    int length = text.length();

    int value;
    // "998" becomes 999 and "999" stays 999. Empty text or text with a non-digit such as "-1"
    // leaves the field and the listener untouched.
    if (length > 0 && TextUtils.isDigitsOnly(text) && isParsableInt(text)) {
      value = Integer.parseInt(text) + 1;
      // Values are capped at 999; input too long for an int is ignored.
      value = value > 999 ? 999 : value;

      Function1 listener = settingView.valueListener;
      if (listener != null) {
        // The listener hears the value before the field shows it, even when the cap left it
        // unchanged.
        listener.invoke(value);
      }

      ((EditText)settingView.findCachedView(R.id.multiplyVideoFactor)).setText((CharSequence) String.valueOf(value));

    }

  }

  public static final void decrement(VideoStreamsSettingView settingView) {
    settingView.findCachedView(R.id.multiplyVideoFactor).clearFocus();

    EditText factorText = (EditText)settingView.findCachedView(R.id.multiplyVideoFactor);
    String text = factorText.getText().toString();
    int decremented;
    if (text.length() > 0 && TextUtils.isDigitsOnly(text) && isParsableInt(text)) {
      decremented = Integer.parseInt(text) - 1;
      // "5" becomes 4, and "0" would give -1, which is floored to 0.
      int value = decremented >= 0 ? decremented : 0;

      Function1 listener = settingView.valueListener;
      if (listener != null) {
        listener.invoke(value);
      }
      ((EditText)settingView.findCachedView(R.id.multiplyVideoFactor)).setText((CharSequence)String.valueOf(value));
    }
  }


}
