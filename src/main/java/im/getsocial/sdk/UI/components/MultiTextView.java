/*
 * A TextView built piece by piece: each addText appends a piece with its own colour, size and
 * weight spans. clear() empties it before a new sequence of pieces.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.Utilities;

/**
 * Text made of pieces, each in its own text style.
 */
public class MultiTextView extends TextView {

  /**
   * Built once from the context's density and used for every piece's size.
   */
  private final Utilities.Scaler scaler;

  public MultiTextView(Context context) {
    super(context);
    scaler = new Utilities.Scaler(context);
  }

  public void clear() {
    setText("");
  }

  public void addText(String text, TextStyle textStyle) {
    SpannableString piece = new SpannableString(text);
    piece.setSpan(new ForegroundColorSpan(textStyle.color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // AbsoluteSizeSpan takes pixels here, so the design size is scaled first, for example 14 at
    // density 2 gives 28 px.
    piece.setSpan(new AbsoluteSizeSpan(scaler.scale(textStyle.size)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    piece.setSpan(new StyleSpan(textStyle.bold ? Typeface.BOLD : Typeface.NORMAL), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    append(piece);
  }
}
