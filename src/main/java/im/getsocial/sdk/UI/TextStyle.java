/*
 * Immutable text look: an ARGB colour int, a size in design units that Scaler turns into pixels,
 * and a bold flag.
 */
package im.getsocial.sdk.UI;

/**
 * A text's colour, size in design units and weight.
 */
public class TextStyle {

  public final int color;
  public final int size;
  public final boolean bold;

  public TextStyle(int color, int size, boolean bold) {
    this.color = color;
    this.size = size;
    this.bold = bold;
  }
}
